/*
 * Validates one EditText's trimmed text by range, length, pattern and e-mail checks; every public
 * check goes through check, which sets the error only on failure and never clears it. isEmpty and
 * hasInvalidCharacters return true on failure, the others true on success.
 */
package profile;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks the text of one field. Each check sets its message as the field's error when the check
 * fails (an empty message sets none).
 */
public class FieldValidator {
    private final EditText editText;

    public FieldValidator(EditText editText) {
        this.editText = editText;
    }

    private String text() {
        return editText.getText().toString().trim();
    }

    /** Returns ok; when it is false, the message becomes the field's error. */
    private boolean check(boolean ok, String message) {
        if (!ok) editText.setError(message.isEmpty() ? null : message);
        return ok;
    }

    private boolean isNumberIn(int min, int max) {
        try {
            // Text that is not an int, including an overflowing value like "99999999999", throws
            // and counts as out of range.
            int value = Integer.parseInt(text());
            return value >= min && value <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isEmpty(String message) {
        return !check(!text().isEmpty(), message);
    }

    public boolean isValidDay(String message) {
        return check(isNumberIn(1, 31), message);
    }

    public boolean isValidMonth(String message) {
        return check(isNumberIn(1, 12), message);
    }

    public boolean isValidYear(String message) {
        // The length test rejects "01400", which parses to 1400, while "1402" passes.
        return check(text().length() == 4 && isNumberIn(1300, 1499), message);
    }

    public boolean hasInvalidCharacters(String message) {
        // Allows only letters, digits, underscore and dot: "ali.r_2" gives false, while "ali r" or
        // empty text gives true and sets the error.
        return !check(text().matches("[\\p{L}\\p{N}_.]+"), message);
    }

    /**
     * True when the text is a well-formed e-mail address.
     */
    public boolean isValidEmail(String message) {
        return check(Patterns.EMAIL_ADDRESS.matcher(text()).matches(), message);
    }
}
