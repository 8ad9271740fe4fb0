package keyboard;

/**
 * The engine's input kinds 0 to 7 and their keyboard categories: 1 e-mail, 2 password, 3 and 4
 * numbers, 5 ASCII text, others plain text.
 */
public final class InputTypeMapper {
  public static final int[] values = {0, 1, 2, 3, 4, 5, 6, 7};

  public static int categoryOf(int type) {
    return type >= 1 && type <= 5 ? type : 0;
  }
}
