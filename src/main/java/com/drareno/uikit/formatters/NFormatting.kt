package com.drareno.uikit.formatters

public sealed class NFormatting {

  public companion object {

    /**
     * WithSpacesAndComma is a class, so this list holds one instance with dropZeros false, while
     * the other variants are singletons.
     */
    private val allValues: List<NFormatting> = listOf(
      WithSpacesAndComma(),
      WithoutSpaces,
      MultiplyBy100,
      WithoutFractional,
      TrimTrailingZeros,
    )
  }

  /**
   * Разделение пробелом и запятой,
   */
  public class WithSpacesAndComma(
    public val dropZeros: Boolean = false,
  ) : NFormatting()

  /**
   * Формат без пробелов
   */
  public data object WithoutSpaces : NFormatting()

  /**
   * умножить на сто
   */
  public data object MultiplyBy100 : NFormatting()

  /**
   * Формат без дробных частей
   */
  public data object WithoutFractional : NFormatting()

  public data object TrimTrailingZeros : NFormatting()
}
