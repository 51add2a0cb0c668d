package pg;

import model.StickerValidator;

/**
 * The sticker check under the name the pack loader calls it by: model.StickerValidator.validateSticker.
 */
public class StickerFileHelper extends StickerValidator {
}
