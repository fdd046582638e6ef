package app.logging;

import android.view.View;
import android.widget.TextView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

/**
 * Price text and book file names. Encoder.encode and helper.buildFileName give the same name.
 */
public final class FileNameUtils {
    public static final FileNameUtils helper = new FileNameUtils();
    public static final Companion Companion = new Companion();
    public static final Formatter formatter = new Formatter();

    /** "150000" becomes "150,000"; text that is not a whole number is returned as it is. */
    public static String formatPrice(String price) {
        if (price == null || !price.matches("\\d+")) return price;
        return String.format(Locale.US, "%,d", new BigInteger(price));
    }

    /** The hex SHA-256 of the book id. */
    public static String buildFileName(String bookId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bookId.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) name.append(String.format("%02x", b));
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /** Fills the views in order with the comma-separated category names and hides the rest. */
    public static void setTags(List<TextView> tags, String categoryName) {
        String[] names = categoryName == null ? new String[0] : categoryName.split(",");
        for (int i = 0; i < tags.size(); i++) {
            String name = i < names.length ? names[i].trim() : "";
            tags.get(i).setText(name);
            tags.get(i).setVisibility(name.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public static final class Encoder {
        public static String encode(String id) { return buildFileName(id); }
    }

    public static final class Companion {
        public String formatAmount(String amount) { return formatPrice(amount); }
    }

    public static final class Formatter {
        public String format(String amount) { return formatPrice(amount); }
    }
}
