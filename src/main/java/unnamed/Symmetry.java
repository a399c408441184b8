/*
 * Provides an empty draw hook and a static function that combines two transform codes from 0 to 7
 * into one. compose is a full 8 by 8 table written as nested switches and uses no instance state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Symmetry
{
    /**
     * The body is empty, so draw does nothing on an instance whose class does not override it.
     */
    public void draw(Graphics graphics, AnimSprite sprite, AnimSprite overlay, int x, int y, int offsetX, int offsetY, int width, int height)
    {
    }

    // Combines two sprite transforms into the resulting transform.
    public static int compose(int first, int second)
    {
        // 0 is the identity on either side: compose(0, s) returns s, and every row returns first
        // when second is 0. A first value outside 0 to 7 gives 0. A second value outside that
        // range also gives 0, except when first is 0, where it is returned unchanged.
        switch (first)
        {
            case 0:
                return second;

            case 1:
                // Codes 1, 2, 3, 4 and 7 undo themselves, since compose(x, x) is 0. Codes 5 and 6
                // undo each other: compose(5, 6) and compose(6, 5) are both 0, while compose(5, 5)
                // and compose(6, 6) are 3.
                switch (second)
                {
                    case 0:
                        return first;

                    case 1:
                        return 0;

                    case 2:
                        return 3;

                    case 3:
                        return 2;

                    case 4:
                        return 5;

                    case 5:
                        return 4;

                    case 6:
                        return 7;

                    case 7:
                        return 6;

                    default:
                        return 0;
                }

            case 2:
                switch (second)
                {
                    case 0:
                        return first;

                    case 1:
                        return 3;

                    case 2:
                        return 0;

                    case 3:
                        return 1;

                    case 4:
                        return 6;

                    case 5:
                        return 7;

                    case 6:
                        return 4;

                    case 7:
                        return 5;

                    default:
                        return 0;
                }

            case 3:
                switch (second)
                {
                    case 0:
                        return first;

                    case 1:
                        return 2;

                    case 2:
                        return 1;

                    case 3:
                        return 0;

                    case 4:
                        return 7;

                    case 5:
                        return 6;

                    case 6:
                        return 5;

                    case 7:
                        return 4;

                    default:
                        return 0;
                }

            // Order matters: compose(4, 5) is 2, but compose(5, 4) is 1.
            case 4:
                switch (second)
                {
                    case 0:
                        return first;

                    case 1:
                        return 6;

                    case 2:
                        return 5;

                    case 3:
                        return 7;

                    case 4:
                        return 0;

                    case 5:
                        return 2;

                    case 6:
                        return 1;

                    case 7:
                        return 3;

                    default:
                        return 0;
                }

            // Chaining works left to right. compose(compose(5, 5), 5) is compose(3, 5), which is
            // 6, and one more 5 gives compose(6, 5) = 0, so four 5s return to the identity.
            case 5:
                switch (second)
                {
                    case 0:
                        return first;

                    case 1:
                        return 7;

                    case 2:
                        return 4;

                    case 3:
                        return 6;

                    case 4:
                        return 1;

                    case 5:
                        return 3;

                    case 6:
                        return 0;

                    case 7:
                        return 2;

                    default:
                        return 0;
                }

            case 6:
                switch (second)
                {
                    case 0:
                        return first;

                    case 1:
                        return 4;

                    case 2:
                        return 7;

                    case 3:
                        return 5;

                    case 4:
                        return 2;

                    case 5:
                        return 0;

                    case 6:
                        return 3;

                    case 7:
                        return 1;

                    default:
                        return 0;
                }

            case 7:
                switch (second)
                {
                    case 0:
                        return first;

                    case 1:
                        return 5;

                    case 2:
                        return 6;

                    case 3:
                        return 4;

                    case 4:
                        return 3;

                    case 5:
                        return 1;

                    case 6:
                        return 2;

                    case 7:
                        return 0;

                    default:
                        return 0;
                }

            default:
                return 0;
        }
    }
}
