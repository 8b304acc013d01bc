/*
 * Defines one int constant, _all, fixed at zero.
 */
package app.com.studentsandtutors;

public class BR
{
    public static final int _all = 0;
}
