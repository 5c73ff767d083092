/*
 * Declares the SDKFunc class, which has no fields or methods.
 */
package proj.unions.game;

public class SDKFunc {
}
