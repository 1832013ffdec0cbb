/*
 * Plain holder pairing cell text with the background colour BackgroundRenderer paints.
 */
package rensaza;

import java.awt.Color;

class CellBackground
{
    String data;
    Color colour;
}
