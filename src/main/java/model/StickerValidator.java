package model;

/**
 * The text shown when the messaging app refuses a pack: it returns its reason in the
 * "validation_error" extra.
 */
public class StickerValidator {

    public static String getValidationMessage(String validationError) {
        return validationError == null ? "" : validationError;
    }
}
