/*
 * Pairs an id with a name; as a plain class it compares by reference.
 */
package com.peldetor.deskassignment.models

class Department(val departmentId: Int, val name: String)
