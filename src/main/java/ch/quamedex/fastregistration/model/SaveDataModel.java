/*
 * Declares an empty model with no fields, constructors or methods.
 */
package ch.quamedex.fastregistration.model;

public class SaveDataModel {
}
