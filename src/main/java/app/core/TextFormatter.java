/*
 * Static helpers for amounts: they parse digit strings that carry dot grouping separators, format
 * integers with in-ID grouping, round doubles to two decimals, and reformat an EditText that has a
 * TextWatcher attached. The class also holds shared static label and header string arrays, written
 * as Unicode escapes, for other classes to read.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.calverel.almkhzons.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class TextFormatter
{
  /**
   * A public mutable static with no initializer, so it starts at 0 and is shared by every caller
   * in the process.
   */
  public static int counter;
  /**
   * Of these arrays only dateRangeOptions, expenseHeaders, productHeaders and salesHeaders are
   * final, and even those leave their elements writable. The other arrays and the single-string
   * labels can be replaced by any class.
   */
  public static String[] movementHeaders = {"\u062a\u0627\u0631\u064a\u062e",
          "\u0645\u0639\u0631\u0641 \u0627\u0644\u0645\u0646\u062a\u062c",
          "\u0625\u0633\u0645 \u0627\u0644\u0645\u0646\u062a\u0648\u062c ", "\u0627\u0644\u0630\u062e\u0648\u0644",
          "\u0627\u0644\u062e\u0631\u0648\u062c", "\u0627\u0644\u0628\u0627\u0642\u064a", "\u0648\u062d\u062f\u0629",
          "\u062a\u0641\u0627\u0635\u064a\u0644"};
  public static final String[] dateRangeOptions = {"\u0627\u0644\u064a\u0648\u0645", "\u0627\u0644\u0623\u0645\u0633",
          "\u0627\u0644\u0634\u0647\u0631 \u0627\u0644\u062d\u0627\u0644\u064a",
          "\u0627\u0644\u0634\u0647\u0631 \u0627\u0644\u0645\u0627\u0636\u064a",
          "\u0625\u0644\u0649 \u064a\u0648\u0645\u0646\u0627 \u0647\u0630\u0627 ",
          "\u062d\u062f\u062f \u0627\u0644\u062a\u0627\u0631\u064a\u062e:"};
  public static String dateLabel = "\u062a\u0627\u0631\u064a\u062e";
  public static final String[] expenseHeaders = {"\u062a\u0627\u0631\u064a\u062e", "\u062a\u0641\u0627\u0635\u064a\u0644",
          "\u0627\u0644\u0645\u0628\u0644\u063a", "\u0627\u0633\u0645 \u0627\u0644\u0645\u062a\u062c\u0631 "};
  public static String totalPriceLabel = "\u0627\u0644\u0633\u0639\u0631 \u0627\u0644\u0625\u062c\u0645\u0627\u0644\u064a \u0627\u0644\u0631\u0626\u064a\u0633\u064a:";
  public static String[] priceHeaders = {"\u0627\u0644\u0645\u0646\u062a\u0648\u062c", "\u0627\u0644\u062b\u0645\u0646",
          "\u0627\u0644\u0645\u0628\u0644\u063a"};
  public static String totalRevenueLabel = "\u0625\u062c\u0645\u0627\u0644\u064a \u0627\u0644\u0639\u0627\u0626\u062f\u0627\u062a :";
  public static final String[] productHeaders = {"\u0625\u0633\u0645 \u0627\u0644\u0645\u0646\u062a\u0648\u062c",
          "\u062a\u0641\u0627\u0635\u064a\u0644", "\u0627\u0644\u0643\u0645\u064a\u0629",
          "\u0628\u0627\u0631 \u0643\u0648\u062f", "\u0645\u0639\u0631\u0641 \u0627\u0644\u0641\u0626\u0627\u062a",
          "\u0631\u0642\u0645 \u0627\u0644\u0645\u0648\u0631\u062f", "\u0627\u0644\u0645\u0628\u0644\u063a",
          "\u0648\u062d\u062f\u0629", "\u062b\u0645\u0646 \u0627\u0644\u0634\u0631\u0627\u0621",
          "\u062b\u0645\u0646 \u0627\u0644\u0628\u064a\u0639"};
  public static String totalProfitLabel = "\u0625\u062c\u0645\u0627\u0644\u064a \u0627\u0644\u0631\u0628\u062d";
  public static String[] purchaseHeaders = {"\u0645\u0639\u0631\u0641 \u0627\u0644\u0634\u0631\u0627\u0621 ",
          "\u062a\u0627\u0631\u064a\u062e", "\u0627\u0644\u0645\u0646\u062a\u0648\u062c",
          "\u0627\u0644\u0633\u0639\u0631", "\u0627\u0644\u0645\u0628\u0644\u063a",
          "\u0627\u0644\u0645\u062c\u0645\u0648\u0639", "\u0627\u0644\u0645\u0648\u0631\u062f"};
  public static final String[] salesHeaders = {"\u062a\u0627\u0631\u064a\u062e",
          "\u0625\u0633\u0645 \u0627\u0644\u0639\u0645\u064a\u0644",
          "\u0625\u0633\u0645 \u0627\u0644\u0645\u0639\u0627\u0645\u0644\u0629",
          "\u0645\u062c\u0645\u0648\u0639 \u0627\u0644\u0628\u064a\u0639", "\u0627\u0644\u062f\u0641\u0639",
          "\u062a\u0633\u062f\u064a\u062f", "\u0644\u0645 \u062a\u062f\u0641\u0639 \u0628\u0639\u062f",
          "\u0646\u0642\u062f\u0627"};
  public static String salesTotalLabel = "\u0645\u062c\u0645\u0648\u0639 \u0627\u0644\u0628\u064a\u0639 :";
  public static String[] stockHeaders = {"\u0645\u0639\u0631\u0641 \u0627\u0644\u0645\u0646\u062a\u062c",
          "\u0625\u0633\u0645 \u0627\u0644\u0645\u0646\u062a\u0648\u062c",
          "\u0641\u0626\u0629 \u0627\u0644\u0645\u0646\u062a\u0648\u062c", "\u0627\u0644\u0630\u062e\u0648\u0644",
          "\u0627\u0644\u062e\u0631\u0648\u062c", "\u0627\u0644\u0628\u0627\u0642\u064a", "\u0648\u062d\u062f\u0629"};
  public static String[] movementReportHeaders = {"\u062a\u0627\u0631\u064a\u062e",
          "\u0645\u0639\u0631\u0641 \u0627\u0644\u0645\u0646\u062a\u062c",
          "\u0625\u0633\u0645 \u0627\u0644\u0645\u0646\u062a\u0648\u062c", "\u0627\u0644\u0630\u062e\u0648\u0644",
          "\u0627\u0644\u062e\u0631\u0648\u062c", "\u0627\u0644\u0628\u0627\u0642\u064a", "\u0648\u062d\u062f\u0629",
          "\u062a\u0641\u0627\u0635\u064a\u0644"};
  public static String[] contactHeaders = {"\u0627\u0644\u0625\u0633\u0645", "\u0627\u0644\u0639\u0646\u0648\u0627\u0646",
          "\u0627\u0644\u0645\u062f\u064a\u0646\u0629", "\u0627\u0644\u0645\u062d\u0627\u0641\u0638\u0629",
          "\u0627\u0644\u0631\u0642\u0645 \u0627\u0644\u0628\u0631\u064a\u062f\u064a",
          "\u0627\u0644\u0628\u0631\u064a\u062f \u0627\u0644\u0625\u0644\u0643\u062a\u0631\u0648\u0646\u064a",
          "\u0631\u0642\u0645 \u0627\u0644\u0647\u0627\u062a\u0641"};
  
  /**
   * Example: 3.14159 becomes 3.14, and 2.5 stays 2.5 because doubleValue drops the trailing zero
   * scale.
   */
  public static double roundTwoDecimals(double value)
  {
    // The BigDecimal is built from the exact binary value of the double, so a value written with
    // a trailing 5 may round down.
    return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
  }
  
  // drops the dots used as grouping separators before parsing
  public static int parseNumber(String text)
  {
    // Example: "12.500" becomes "12500" and then 12500. The pattern "[.]" matches only a literal
    // dot; a bare "." would remove every character.
    if (text.contains(".")) {
      text = text.replaceAll("[.]", "");
    }
    // A comma, a space or any other non-digit, or a value past Integer.MAX_VALUE, makes parseInt
    // throw NumberFormatException; a leading minus sign is accepted.
    return Integer.parseInt(text);
  }
  
  /**
   * Grouping follows the in-ID locale.
   */
  public static String formatNumber(int value)
  {
    // For example, 1234567 formats as "1.234.567", the dotted form that parseNumber strips back to
    // digits.
    return NumberFormat.getNumberInstance(new Locale("in", "ID")).format(value);
  }
  
  /**
   * Rewrites the field into grouped form, for example "1234567" to "1.234.567", and moves the
   * cursor to the end.
   */
  public static void formatInput(Context context, TextWatcher watcher, EditText editText, String text)
  {
    // TextUtils.isEmpty is true for both null and an empty string, so neither one reaches the
    // listener swap.
    if (!TextUtils.isEmpty(text))
    {
      // The watcher is detached while setText runs so that the change does not call it again and
      // recurse. It is reattached afterwards on every non-empty path.
      editText.removeTextChangedListener(watcher);
      if (text.length() == 0)
      {
        editText.setError(context.getString(R.string.st_required_field));
      }
      else
      {
        String formatted = formatNumber(parseNumber(text));
        // Because the text goes through parseNumber first, text that is already grouped, such as
        // "1.234", is reparsed as 1234 and formatted the same way again.
        editText.setText(formatted);
        // The cursor goes to the end because the new text can be longer than the typed text once
        // separators are added.
        editText.setSelection(formatted.length());
      }
      editText.addTextChangedListener(watcher);
    }
  }
}
