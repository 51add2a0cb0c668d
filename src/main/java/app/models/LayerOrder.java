/*
 * Declares four layer-ordering constants with no fields or behaviour attached.
 */
package app.models;

public enum LayerOrder {

    SEND_TO_BACK,
    BRING_TO_FRONT,
    FORWARD,
    BACKWARD
}
