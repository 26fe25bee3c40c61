/*
 * Declares an empty class with no fields, methods or event handlers.
 */
package com.fenveto.unorigin.events;

public class AuraManipEvents {
}
