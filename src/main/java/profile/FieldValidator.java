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

    private boolean fail(String message) {
        editText.setError(message.isEmpty() ? null : message);
        return false;
    }

    private boolean isNumberIn(int min, int max, String message) {
        try {
            int value = Integer.parseInt(text());
            return (value >= min && value <= max) || fail(message);
        } catch (NumberFormatException e) {
            return fail(message);
        }
    }

    public boolean isEmpty(String message) {
        return text().isEmpty() && !fail(message);
    }

    public boolean isValidDay(String message) {
        return isNumberIn(1, 31, message);
    }

    public boolean isValidMonth(String message) {
        return isNumberIn(1, 12, message);
    }

    public boolean isValidYear(String message) {
        return text().length() == 4 && isNumberIn(1300, 1499, message) || fail(message);
    }

    public boolean hasInvalidCharacters(String message) {
        return !text().matches("[\\p{L}\\p{N}_.]+") && !fail(message);
    }

    /**
     * True when the text is a well-formed e-mail address, as EditActivity.validateEmail uses it.
     */
    public boolean isInvalidEmail(String message) {
        return Patterns.EMAIL_ADDRESS.matcher(text()).matches() || fail(message);
    }
}
