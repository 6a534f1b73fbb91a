/*
 * STAND-IN for Firebase's DatabaseError. The read-only stand-in database never fails, so nothing
 * creates one.
 */
package com.google.firebase.database;

public class DatabaseError {
}
