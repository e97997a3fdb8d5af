/*
 * Declares an empty class with no members of its own.
 */
package com.velrotro.mizone.util;

public class ImageManager {
}
