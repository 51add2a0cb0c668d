/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.dalneren.photo.sticker.creator.wastickerapps;

public class Teste {
}
