// Replacement for Realm's base model class: an in-memory store needs nothing from it.
package io.realm;

/**
 * Lacks the library's instance methods, such as isValid and deleteFromRealm.
 */
public abstract class RealmObject {
}
