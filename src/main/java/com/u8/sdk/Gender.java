/*
 * Three-valued gender enumeration whose first constant stands for an unspecified gender.
 */
package com.u8.sdk;

public enum Gender 
{
    Unkown, Male, Female
}
