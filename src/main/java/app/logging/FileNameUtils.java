/*
 * Two stateless helpers: one derives a stable file name from a book id, the other spreads a
 * category list over tag views.
 */
package app.logging;

import android.view.View;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Book file names, and the category tags of a book.
 */
public final class FileNameUtils {

    /** The hex SHA-256 of the book id. */
    public static String buildFileName(String bookId) {
        try {
            // Hashes the id's UTF-8 bytes with SHA-256 and writes two lowercase hex digits per
            // byte, so every name is 64 characters and the same id always gives the same name.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bookId.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) name.append(String.format("%02x", b));
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }

    /** Fills the views in order with the comma-separated category names and hides the rest. */
    public static void setTags(List<TextView> tags, String categoryName) {
        // A null category hides every view. Example: "Novel, History" with three views fills
        // "Novel" and "History" and hides the third; names beyond the number of views are dropped.
        String[] names = categoryName == null ? new String[0] : categoryName.split(",");
        for (int i = 0; i < tags.size(); i++) {
            String name = i < names.length ? names[i].trim() : "";
            tags.get(i).setText(name);
            tags.get(i).setVisibility(name.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
