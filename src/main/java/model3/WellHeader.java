/*
 * Declares an empty public class in model3 with no members.
 */
package model3;

public class WellHeader {
}
