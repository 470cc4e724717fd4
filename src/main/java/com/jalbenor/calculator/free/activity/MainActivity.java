/*
 * A single-screen calculator with a history panel. Each key tap goes through onClick, which edits
 * the shared expression buffer inputBuilder using the symbols +, -, ×, ÷, %, "." and "(-n)" for a
 * negated number. On "=", the buffer is rewritten into plain arithmetic, evaluated with EvalEx's
 * Expression, shown as "=result" and stored in a history list that is persisted to
 * SharedPreferences and shown in a RecyclerView. Tapping a history row sends its value back into
 * the input through reuseHistoryResult. The flags resultShown and wrapOnSignToggle carry state
 * between taps, so each handler must reset them consistently.
 */
package com.jalbenor.calculator.free.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.b;
import com.jalbenor.calculator.free.R;
import com.jalbenor.calculator.free.util.MarketUtils;
import com.udojava.evalex.Expression;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click listener, so every key and tab is routed through the one onClick
 * switch by view id.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private TextView clearButton;
    private TextView signButton;
    private ImageView divideButton;
    private ImageView multiplyButton;
    private ImageView deleteButton;
    private TextView digit7Button;
    private TextView digit8Button;
    private TextView digit9Button;
    private ImageView minusButton;
    private TextView digit4Button;
    private TextView digit5Button;
    private TextView digit6Button;
    private ImageView plusButton;
    private TextView digit1Button;
    private TextView digit2Button;
    private TextView digit3Button;
    private TextView equalsButton;
    private TextView doubleZeroButton;
    private TextView zeroButton;
    /**
     * Holds the text after the last operator, written by isInputTooLong and by the sign-toggle
     * branch when it wraps a number.
     */
    private String lastNumber;
    private TextView dotButton;
    private TextView percentButton;
    /**
     * When true, the next sign tap wraps the last number as "(-n)". When false, that tap has just
     * wrapped one and the next tap unwraps it. Digits, operators, clear, "=" and deleting a ")"
     * set it back to true.
     */
    private boolean wrapOnSignToggle;
    /**
     * The expression being edited. After "=" it holds the bare result text, or "ERROR", without
     * the leading "=" shown on screen.
     */
    private StringBuilder inputBuilder;
    /**
     * After most edits this is assigned the same builder object as inputBuilder, not a copy. Clear
     * gives it a fresh empty builder.
     */
    private StringBuilder displayBuilder;
    private TypefaceEditText inputEdit;
    private TypefaceEditText resultEdit;
    /**
     * Set in onPause and cleared in onResume. Nothing else reads it here.
     */
    private boolean paused;

    /**
     * Both version codes start at 1, so if reading the package info or parsing the JSON throws,
     * any value not yet read keeps 1.
     */
    private int appVersionCode;
    private int remoteVersionCode;
    /**
     * One field shared by the comment, update and exit dialogs. Each button handler dismisses
     * whatever dialog this field holds at click time, which is the most recently created one.
     */
    private AlertDialog dialog;
    /**
     * Stored under "isComment". It counts earlier launches that did not show the update dialog and
     * decides when the comment prompt appears.
     */
    private int commentPromptCount;
    private boolean hasCommented;
    private SharedPreferences preferences;
    private ImageView clearHistoryButton;
    private ImageView calculatorTab;
    private ImageView historyTab;
    private LinearLayout calculatorLayout;
    private LinearLayout historyLayout;
    private RecyclerView historyRecyclerView;
    
    private LinearLayout historyBackground;
    private Handler handler;
    /**
     * Each entry has the form "expression=result". bindItem splits it at the first "=".
     */
    private ArrayList<String> historyList = new ArrayList<>();
    private HistoryAdapter historyAdapter;


    /**
     * Reads the version from the JSON returned by b.f() and shows the update dialog if its
     * "version" is higher than the installed versionCode. Otherwise it may show the comment
     * prompt. It then binds the views and listeners. bindViews must run before bindClickListeners,
     * because the listeners are set on the fields that bindViews fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b.a(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        handler = new Handler();
        wrapOnSignToggle= true;
        inputBuilder = new StringBuilder();
        displayBuilder = new StringBuilder();
        String json = b.f();
        appVersionCode = 1;
        remoteVersionCode = 1;
        try {
            appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            // 解析json数据
            JSONObject jsonObject = new JSONObject(json);
            remoteVersionCode = jsonObject.getInt("version");
        } catch (Exception e) {
            e.printStackTrace();
        }
        preferences = getSharedPreferences("calculator", Context.MODE_PRIVATE);
        if (remoteVersionCode > appVersionCode) {
            showUpdateDialog();
        } else {
            // The count is read before it is incremented, so the prompt shows when the stored
            // value is 1 to 3. The first launch stores 1 with no prompt, launches two to four show
            // it, and from the fifth launch on it does not show. Once "isHasComment" is true it
            // never shows again.
            commentPromptCount = preferences.getInt("isComment", 0);
            hasCommented = preferences.getBoolean("isHasComment", false);
            if (commentPromptCount > 0 && commentPromptCount <= 3 && !hasCommented) {
                showCommentDialog();
            }
            commentPromptCount++;
            // commit() writes synchronously. The count only grows on launches that skip the update
            // dialog.
            preferences.edit().putInt("isComment", commentPromptCount).commit();
        }
        b.a("主页面", "启动次数", "", 1);
        bindViews();
        bindClickListeners();

        applyTransparentStatusBar(this);

    }

    /**
     * From Lollipop on, content is laid out behind a transparent status bar. On KitKat the
     * translucent-status flag is used instead. Older releases are left unchanged.
     */
    private void applyTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                );
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(params);
            }
        }
    }

    /**
     * Both buttons set "isHasComment" to true, so dismissing the prompt either way stops it for
     * good. Only the accept button also calls b.e().
     */
    private void showCommentDialog() {
        View view = View.inflate(this, R.layout.dialog_rotate, null);
        ImageView cancel = view.findViewById(R.id.cancel);
        TextView comment = view.findViewById(R.id.yes);
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.edit().putBoolean("isHasComment", true).commit();
                b.e();
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.edit().putBoolean("isHasComment", true).commit();
                dialog.dismiss();
            }
        });

        // The custom view is set after show(), because an AlertDialog installs its own layout when
        // it is first shown and that would replace a view set earlier. A touch outside does not
        // close the dialog, but Back still can.
        dialog = new AlertDialog.Builder(this, R.style.add_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(view);
    }

    private void showUpdateDialog() {
        View view = View.inflate(this, R.layout.dialog_update, null);
        ImageView cancel = view.findViewById(R.id.cancel);
        TextView yes = view.findViewById(R.id.yes);
        TextView no = view.findViewById(R.id.no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store page for this app's own package name through MarketUtils, then
                // closes the dialog.
                MarketUtils.openAppPage(MainActivity.this, getPackageName());
                dialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog = new AlertDialog.Builder(this, R.style.add_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(view);
    }


    /**
     * Besides finding the views, this loads the saved history into historyList before the adapter
     * is created. The adapter therefore starts with the stored entries and shares that same list
     * object.
     */
    private void bindViews() {
        doubleZeroButton = findViewById(R.id.iv_00);
        zeroButton = findViewById(R.id.iv_0);
        digit1Button = findViewById(R.id.iv_1);
        digit2Button = findViewById(R.id.iv_2);
        digit3Button = findViewById(R.id.iv_3);
        digit4Button = findViewById(R.id.iv_4);
        digit5Button = findViewById(R.id.iv_5);
        digit6Button = findViewById(R.id.iv_6);
        digit7Button = findViewById(R.id.iv_7);
        digit8Button = findViewById(R.id.iv_8);
        digit9Button = findViewById(R.id.iv_9);
        plusButton = findViewById(R.id.iv_jia);
        minusButton = findViewById(R.id.iv_jian);
        multiplyButton = findViewById(R.id.iv_cheng);
        divideButton = findViewById(R.id.iv_chu);
        deleteButton = findViewById(R.id.iv_delete);
        signButton = findViewById(R.id.iv_fu);
        dotButton = findViewById(R.id.iv_dian);
        clearButton = findViewById(R.id.iv_c);
        equalsButton = findViewById(R.id.iv_deng);
        percentButton = findViewById(R.id.iv_baifen);
        inputEdit = findViewById(R.id.edit_input);
        resultEdit = findViewById(R.id.result);
        clearHistoryButton = findViewById(R.id.clear);
        calculatorTab = findViewById(R.id.calculator);
        historyTab = findViewById(R.id.history);
        calculatorLayout = findViewById(R.id.lin_calcuator);
        historyLayout = findViewById(R.id.lin_history);
        
        historyBackground = findViewById(R.id.historybg);

        historyRecyclerView = findViewById(R.id.recycleview);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadHistory(historyList);
        historyAdapter = new HistoryAdapter(historyList);
        historyRecyclerView.setAdapter(historyAdapter);
    }

    /*点击事件*/
    private void bindClickListeners() {
        doubleZeroButton.setOnClickListener(this);
        zeroButton.setOnClickListener(this);
        digit1Button.setOnClickListener(this);
        digit2Button.setOnClickListener(this);
        digit3Button.setOnClickListener(this);
        digit4Button.setOnClickListener(this);
        digit5Button.setOnClickListener(this);
        digit6Button.setOnClickListener(this);
        digit7Button.setOnClickListener(this);
        digit8Button.setOnClickListener(this);
        digit9Button.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        multiplyButton.setOnClickListener(this);
        divideButton.setOnClickListener(this);
        equalsButton.setOnClickListener(this);
        dotButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        signButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        percentButton.setOnClickListener(this);
        calculatorTab.setOnClickListener(this);
        historyTab.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        historyTab.setOnClickListener(this);
    }

    private boolean pendingFlag= false;
    private boolean resultShown = false;


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_00:
                // 00不能出现在首位

                // For buffers longer than one character, a zero is appended only if some character
                // anywhere in the buffer is not '0'. The check looks at the whole buffer, not just
                // the last number. A shown result counts as empty, so appendInput starts afresh.
                int length = resultShown ? 0 : inputBuilder.length();
                // For "0", a buffer of one character that is already "0" gets nothing, so "0"
                // cannot become "00". "5" becomes "50", and an empty buffer becomes "0". The same
                // checks guard the "00" key above.
                if (length > 1) {
                    for (int i = 0; i < inputBuilder.length(); i++) {
                        if ('0' != inputBuilder.charAt(i)) {
                            appendInput("00");
                            break;
                        }
                    }
                } else if (!(length == 0) && '0' == inputBuilder.charAt(0)) {

                } else {
                    appendInput("00");
                }
                break;
            case R.id.iv_0:
                // Example: "12+" has length 3 and contains non-zero characters, so it becomes
                // "12+0". Operator characters count as non-zero in this scan.
                length = resultShown ? 0 : inputBuilder.length();
              if (length > 1) {
                    for (int i = 0; i < inputBuilder.length(); i++) {
                        if ('0' != inputBuilder.charAt(i)) {
                            appendInput("0");
                            break;
                        }
                    }
                } else if (!(length == 0) && '0' == inputBuilder.charAt(0)) {

                } else {
                    appendInput("0");
                }
                break;
            case R.id.iv_1:
                appendInput("1");
                break;
            case R.id.iv_2:
                appendInput("2");

                break;
            case R.id.iv_3:
                appendInput("3");

                break;
            case R.id.iv_4:
                appendInput("4");

                break;
            case R.id.iv_5:
                appendInput("5");

                break;
            case R.id.iv_6:
                appendInput("6");

                break;
            case R.id.iv_7:
                appendInput("7");

                break;
            case R.id.iv_8:
                appendInput("8");

                break;
            case R.id.iv_9:
                appendInput("9");

                break;
            case R.id.iv_jia:
                appendOperator("+");

                break;
            case R.id.iv_jian:
                appendOperator("-");
                break;
            case R.id.iv_cheng:
                appendOperator("×");
                break;
            case R.id.iv_chu:
                appendOperator("÷");
                break;
            case R.id.iv_delete:
                // After "=", the buffer holds the result, so delete edits that result and the next
                // digit is appended to it.
                resultShown = false;
                if(inputBuilder.length()>0){
                    int index ;
                    // A trailing ")" means a wrapped negative. The last "(-" and the last ")" are
                    // both removed, so "3+(-12)" becomes "3+12" and the next sign tap can wrap it
                    // again.
                    if (")".equals(inputBuilder.substring(inputBuilder.length() - 1, inputBuilder.length()))) {
                        // 结尾是负数括号时，整体去掉"(-"和")"
                        wrapOnSignToggle = true;
                         index = inputBuilder.lastIndexOf("(-");
                        inputBuilder.delete(index, index + 2);

                         index = inputBuilder.lastIndexOf(")");
                        inputBuilder.delete(index, index + 1);

                    } else {
                        inputBuilder.delete(inputBuilder.length()-1,inputBuilder.length());
                    }

                    displayBuilder = inputBuilder;
                    inputEdit.setText(inputBuilder);
                    adjustInputTextSize();
                }

                break;
            case R.id.iv_fu:
                resultShown = false;


                    // If the last number already has 15 or more characters, the whole handler
                    // returns with nothing redrawn.
                    if (isInputTooLong()) {
                        return;
                    }
                    // maxIndex ends as the position of the last +, -, × or ÷, or -1 if there is
                    // none. The "-" inside an earlier "(-" counts as an operator too.
                    if (wrapOnSignToggle) {
                        int maxIndex = -1;
                        int addIndex = inputBuilder.lastIndexOf("+");
                        int subtractIndex = inputBuilder.lastIndexOf("-");
                        int multiplyIndex = inputBuilder.lastIndexOf("×");
                        int divideIndex = inputBuilder.lastIndexOf("÷");

                        if (addIndex > maxIndex) {
                            maxIndex = addIndex;
                        }
                        if (subtractIndex > maxIndex) {
                            maxIndex = subtractIndex;
                        }
                        if (multiplyIndex > maxIndex) {
                            maxIndex = multiplyIndex;
                        }
                        if (divideIndex > maxIndex) {
                            maxIndex = divideIndex;
                        }


                        // The cases are checked in order. A trailing × or ÷ is left as is, a
                        // trailing + becomes -, a trailing - becomes +, an empty buffer is
                        // ignored, and anything else wraps the last number.
                        if (multiplyIndex == inputBuilder.length() - 1 || divideIndex == inputBuilder.length() - 1) {
                            //1.结尾是除号和乘号，则无效
                        } else if (addIndex == inputBuilder.length() - 1) {
                            //2.结尾是加号，则换成减号
                            inputBuilder.deleteCharAt(inputBuilder.length() - 1);
                            inputBuilder.append("-");
                        } else if (subtractIndex == inputBuilder.length() - 1) {
                            //3.结尾是减号，则换成加号
                            inputBuilder.deleteCharAt(inputBuilder.length() - 1);
                            inputBuilder.append("+");
                        } else if (inputBuilder.length() == 0) {
                            //1.第一个字符，无效
                        } else {
                            //4.其他正常情况,进入编辑模式，取出最后一个元素
                            lastNumber = inputBuilder.substring(maxIndex + 1, inputBuilder.length());
                            // Example: "12×34" has maxIndex 2, so lastNumber is "34" and the
                            // buffer becomes "12×(-34)". With no operator, "7" becomes "(-7)".
                            inputBuilder.delete(maxIndex + 1, inputBuilder.length());
                            inputBuilder.append("(-" + lastNumber + ")");

                            wrapOnSignToggle = false;
                        }
                    } else {
                        // This is the second tap right after a wrap. Removing the last "(-" and
                        // the last ")" restores the plain number.
                        wrapOnSignToggle = true;
                        int index = inputBuilder.lastIndexOf("(-");
                        inputBuilder.delete(index, index + 2);
                        index = inputBuilder.lastIndexOf(")");
                        inputBuilder.delete(index, index + 1);

                    }


                displayBuilder = inputBuilder;
                inputEdit.setText(inputBuilder);
                inputEdit.setSelection(inputEdit.getText().length());
                adjustInputTextSize();

                break;
            case R.id.iv_dian:
                resultShown = false;


                if (inputBuilder.length() == 0) {
                    //若是第一个字符是点，则是无效输入
                } else {
                    // A dot is only considered right after a digit. This rules out a dot after an
                    // operator, ")", "%" or another dot.
                    if ('0' == inputBuilder.charAt(inputBuilder.length() - 1) || '1' == inputBuilder.charAt(inputBuilder.length() - 1) || '2' == inputBuilder.charAt(inputBuilder.length() - 1) || '3' == inputBuilder.charAt(inputBuilder.length() - 1) || '4' == inputBuilder.charAt(inputBuilder.length() - 1) || '5' == inputBuilder.charAt(inputBuilder.length() - 1) || '6' == inputBuilder.charAt(inputBuilder.length() - 1) || '7' == inputBuilder.charAt(inputBuilder.length() - 1) || '8' == inputBuilder.charAt(inputBuilder.length() - 1) || '9' == inputBuilder.charAt(inputBuilder.length() - 1)) {

                        int addIndex = inputBuilder.lastIndexOf("+");
                        int subtractIndex = inputBuilder.lastIndexOf("-");
                        int multiplyIndex = inputBuilder.lastIndexOf("×");
                        int divideIndex = inputBuilder.lastIndexOf("÷");
                        int pointIndex = inputBuilder.lastIndexOf(".");

                        // maxIndex starts at 0 here, not -1. A dot is appended when the buffer has
                        // none, or when the last dot lies before the last operator. "1.5+2" gets
                        // "1.5+2.", while "1.5" stays unchanged.
                        int maxIndex = 0;
                        if (addIndex > maxIndex) {
                            maxIndex = addIndex;
                        }
                        if (subtractIndex > maxIndex) {
                            maxIndex = subtractIndex;
                        }
                        if (multiplyIndex > maxIndex) {
                            maxIndex = multiplyIndex;
                        }
                        if (divideIndex > maxIndex) {
                            maxIndex = divideIndex;
                        }

                        if (pointIndex < maxIndex || pointIndex == -1) {
                            inputBuilder.append(".");

                        }
                    }

                    displayBuilder = inputBuilder;
                    inputEdit.setText(inputBuilder);
                    inputEdit.setSelection(inputEdit.getText().length());
                    adjustInputTextSize();
                }
                break;
            case R.id.iv_c:
                // Resets the buffers, both text lines and the sign mode. The history list is not
                // touched.
                resultShown = false;
                wrapOnSignToggle = true;
                inputBuilder = new StringBuilder();
                displayBuilder = new StringBuilder();
                inputEdit.setText("");
                resultEdit.setText("");

                break;
            case R.id.iv_deng:
                // A second "=" right after a result does nothing, so the same result is not
                // evaluated and logged twice.
                if(resultShown){
                    return;
                }
                resultShown = false;
                if (inputBuilder.toString().contains("=")) {
                    return;
                }
                wrapOnSignToggle = true;
                if (inputBuilder.length() == 0) {
                } else {
                    // A dangling operator is completed with a neutral operand. "5+" evaluates as
                    // "5+0" and "5×" as "5×1", so the result equals the left side. The screen text
                    // is not updated with this operand.
                    if ('+' == inputBuilder.charAt(inputBuilder.length() - 1) || '-' == inputBuilder.charAt(inputBuilder.length() - 1)) {
                        inputBuilder.append("0");
                    } else if ('×' == inputBuilder.charAt(inputBuilder.length() - 1) || '÷' == inputBuilder.charAt(inputBuilder.length() - 1)) {
                        inputBuilder.append("1");
                    }
                    displayBuilder = inputBuilder;
                    // A digit right after ")" is read as multiplication, so ")2" becomes ")×2".
                    String string = inputBuilder.toString().replace(")0", ")×0").replace(")1", ")×1")
                            .replace(")2", ")×2").replace(")3", ")×3").replace(")4", ")×4")
                            .replace(")5", ")×5").replace(")6", ")×6").replace(")7", ")×7")
                            .replace(")8", ")×8").replace(")9", ")×9");
                    // A percent becomes a factor of 0.01. A following digit also gets a "×", so
                    // "15%2" becomes "15×0.01×2". Any remaining "%" then becomes "×0.01", so
                    // "200×15%" is evaluated as "200×15×0.01", which gives 30.
                    string = string.replace("%0", "×0.01×0").replace("%1", "×0.01×1")
                            .replace("%2", "×0.01×2").replace("%3", "×0.01×3").replace("%4", "×0.01×4")
                            .replace("%5", "×0.01×5").replace("%6", "×0.01×6").replace("%7", "×0.01×7")
                            .replace("%8", "×0.01×8").replace("%9", "×0.01×9");
                    string = string.replace("%", "×0.01");
                    String result = "";
                    try {
                        // The original builder is passed only when no rewrite changed the text.
                        // Both paths give the same string to evaluateExpression.
                        if (string.equals(inputBuilder.toString())) {
                            result = evaluateExpression(inputBuilder);
                        } else {
                            result = evaluateExpression(new StringBuilder(string));
                        }
                        if (result.equals("Infinity") || result.equals("NaN")) {
                            result = "ERROR";
                        }
                        inputBuilder = new StringBuilder(result);
                    } catch (Exception ex) {
                        // Any exception while parsing or evaluating turns both the buffer and the
                        // shown result into "ERROR".
                        inputBuilder = new StringBuilder("ERROR");
                        result = "ERROR";
                    }

                    // The result line shows the expression as it was on screen, minus one trailing
                    // operator or dot. "5+" is shown as "5", while the value was computed from
                    // "5+0".
                    resultEdit.setText(trimTrailingOperator(inputEdit.getText().toString()));
                    resultEdit.setSelection(resultEdit.getText().length());
                    // Only the input line carries the "=" prefix. inputBuilder keeps the bare
                    // value, so a following operator continues from the result.
                    inputEdit.setText("=" + result);

                    animateResultShrink();



                    // The stored entry joins both lines, for example "12×3" and "=36" into
                    // "12×3=36". The whole list is rewritten to preferences on every "=".
                    historyList.add(resultEdit.getText().toString()+inputEdit.getText());
                    saveHistory(historyList);
                    historyAdapter.setItems(historyList);
                    historyRecyclerView.scrollToPosition(historyAdapter.getItemCount() - 1);



                    resultShown = true;
                }

                break;
            case R.id.iv_baifen:
                resultShown = false;
                if (inputBuilder.length() == 0) {
                } else {
                    Log.e("weww4", "text");
                    if ('0' == inputBuilder.charAt(inputBuilder.length() - 1) || '1' == inputBuilder.charAt(inputBuilder.length() - 1) || '2' == inputBuilder.charAt(inputBuilder.length() - 1) || '3' == inputBuilder.charAt(inputBuilder.length() - 1) || '4' == inputBuilder.charAt(inputBuilder.length() - 1) || '5' == inputBuilder.charAt(inputBuilder.length() - 1) || '6' == inputBuilder.charAt(inputBuilder.length() - 1) || '7' == inputBuilder.charAt(inputBuilder.length() - 1) || '8' == inputBuilder.charAt(inputBuilder.length() - 1) || '9' == inputBuilder.charAt(inputBuilder.length() - 1)) {
                        inputBuilder.append("%");
                        displayBuilder = inputBuilder;
                        inputEdit.setText(inputBuilder);
                        inputEdit.setSelection(inputEdit.getText().length());
                    }

                }


                break;
            case R.id.clear:
                clearHistory();
                break;
            case R.id.calculator:
                showCalculatorPanel();
                break;
            case R.id.history:
                showHistoryPanel();
                break;

        }
    }

    /**
     * A new list object replaces historyList, so the adapter and all later additions use it. Only
     * the saved size is zeroed; see clearSavedHistory.
     */
    void clearHistory(){
        historyList = new ArrayList<>();
        historyAdapter.setItems(historyList);
        clearSavedHistory();
    }

    /**
     * The calculator tab only changes the icons and backgrounds and hides the history overlay and
     * its clear button. The keypad stays as it is.
     */
    void showCalculatorPanel() {
        clearHistoryButton.setVisibility(View.INVISIBLE);
        calculatorTab.setImageResource(R.mipmap.calculator_yes);
        historyTab.setImageResource(R.mipmap.history_no);
        calculatorLayout.setBackgroundColor(getResources().getColor(R.color.E3));
        historyLayout.setBackgroundColor(getResources().getColor(R.color.E4));
        historyBackground.setVisibility(View.INVISIBLE);
    }

    /**
     * The history overlay and the clear-history button are visible only in this mode.
     */
    void showHistoryPanel() {
        clearHistoryButton.setVisibility(View.VISIBLE);
        calculatorTab.setImageResource(R.mipmap.calculator_no);
        historyTab.setImageResource(R.mipmap.history_yes);
        calculatorLayout.setBackgroundColor(getResources().getColor(R.color.E4));
        historyLayout.setBackgroundColor(getResources().getColor(R.color.E3));
        historyBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Removes at most one trailing character, and only +, -, ×, ÷ or ".". "7×" becomes "7", while
     * "7×." becomes only "7×". Null or empty input is returned unchanged.
     */
    private String trimTrailingOperator(String string) {
        if (string != null && string.length() > 0) {
            if (string.substring(string.length() - 1).equals("+") || string.substring(string.length() - 1).equals("-") || string.substring(string.length() - 1).equals("×") || string.substring(string.length() - 1).equals("×") || string.substring(string.length() - 1).equals("÷") || string.substring(string.length() - 1).equals(".")) {
                string = string.substring(0, string.length() - 1);
            }
        }

        return string;
    }

    /**
     * The argument starts with "=", as passed from bindItem. If the input is empty or ends in a
     * number, the historic value replaces the input. Otherwise it is appended, so "5+" followed by
     * a tap on "=9" gives "5+9", "(-5)" gives "(-5)×9", and after a "%" appendInput takes none.
     */
    private void reuseHistoryResult(String result) {
        String text;
        text = inputEdit.getText().toString();
        // The text checked is the input line, which after "=" reads "=result". Its last character
        // is then a digit, so a tapped history value replaces the shown result.
        if (text == null || text.length() <= 0 || (!text.substring(text.length() - 1).equals("+") && !text.substring(text.length() - 1).equals("-") && !text.substring(text.length() - 1).equals("×") && !text.substring(text.length() - 1).equals("÷") && !text.substring(text.length() - 1).equals("%") && !text.substring(text.length() - 1).equals(")"))){
            inputBuilder = new StringBuilder();
            // Setting resultShown before appendInput sends it down its fresh-start path. That path
            // writes the emptied builder to the result line, clearing it, then shows the value and
            // runs the shrink animation.
            resultShown = true;
            appendInput(result.replace("=",""));
        } else {
            // Everything after the first "=" is appended. appendInput adds "×" after ")" and
            // refuses after "%".
            appendInput(result.substring(result.indexOf("=") + 1));
        }

    }

    /**
     * Operators cannot start an expression; an empty buffer is ignored. The text size is adjusted
     * before the change, using the current length.
     */
    private void appendOperator(CharSequence newCharacter){
        resultShown = false;
        adjustInputTextSize();
        wrapOnSignToggle= true;
        if(inputBuilder.length()==0){

        }else{
            if('=' ==inputBuilder.charAt(inputBuilder.length()-1)){
                inputBuilder.deleteCharAt(inputBuilder.length()-1);
            }
        // A trailing operator is replaced, so "5+" followed by × gives "5×". The full-width minus
        // is also treated as an operator here.
        if('+' ==inputBuilder.charAt(inputBuilder.length()-1) || '-' ==inputBuilder.charAt(inputBuilder.length()-1) || '－' ==inputBuilder.charAt(inputBuilder.length()-1)
                || '×' ==inputBuilder.charAt(inputBuilder.length()-1) || '÷' ==inputBuilder.charAt(inputBuilder.length()-1)){
            inputBuilder.deleteCharAt(inputBuilder.length()-1);
            inputBuilder.append(newCharacter);

            displayBuilder = inputBuilder;
            inputEdit.setText(inputBuilder);
        }else{
            if('(' ==inputBuilder.charAt(inputBuilder.length()-1)){

            }else{
                // Before an operator, any "(" not yet closed gets a ")". For example, "(-3"
                // followed by + gives "(-3)+". After a bare "(", nothing is closed.
                int left=countOccurrences(String.valueOf(inputBuilder),"(");
                int right=countOccurrences(String.valueOf(inputBuilder),")");
                int unclosed = left - right;
                for(int i=0;i<unclosed;i++){
                    inputBuilder.append(")");
                }
            }


            inputBuilder.append(newCharacter);

            displayBuilder = inputBuilder;
            inputEdit.setText(inputBuilder);
        }
        }
    }

    /*
    * 验证最后一个数字的位数是否已达到15位
    * */
    public boolean isInputTooLong() {
        // 找到最后一个运算符的索引
        int addIndex = inputBuilder.lastIndexOf("+");
        int subtractIndex = inputBuilder.lastIndexOf("-");
        int multiplyIndex = inputBuilder.lastIndexOf("×");
        int divideIndex = inputBuilder.lastIndexOf("÷");
        // maxIndex -1 means no operator, so the whole buffer counts as the last number. Every
        // character after the last operator counts, including ".", ")" and "%". "12+(-34)" splits
        // at the "-" of "(-", giving "34)", which has 3 characters.
        int maxIndex = -1;

        if (addIndex > maxIndex) {
            maxIndex = addIndex;
        }
        if (subtractIndex > maxIndex) {
            maxIndex = subtractIndex;
        }
        if (multiplyIndex > maxIndex) {
            maxIndex = multiplyIndex;
        }
        if (divideIndex > maxIndex) {
            maxIndex = divideIndex;
        }

        // 计算最后一个数字的位数
        if (inputBuilder.length() != 0) {
            // 提取最后一个运算符后的数字
            lastNumber = inputBuilder.substring(maxIndex + 1, inputBuilder.length());
            // 如果最后一个数字的位数达到或超过15位，返回true
            return lastNumber.length() >= 15;
        }
        // An empty buffer is never too long.
        return false;
    }

    /**
     * Called after "=" or after a fresh start. Since inputBuilder then holds the new value, its
     * length picks the result size: s20 above 30 characters, s28 above 20, s31 above 15, otherwise
     * s40.
     */
    private void animateResultShrink() {

        if (inputBuilder.length() > 30) {
            resultEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.s20));
        } else if (inputBuilder.length() > 20) {
            resultEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.s28));
        } else if (inputBuilder.length() > 15) {
            resultEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.s31));
        } else {
            resultEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.s40));
        }

        // The input line is hidden while the result moves, and it reappears when the first
        // animation set ends.
        inputEdit.setVisibility(View.INVISIBLE);

        int distance = -getResources().getDimensionPixelSize(R.dimen.d60);//移动的距离

        int size = (int) resultEdit.getTextSize();
        // The result text size animates from its start size to two thirds of it, so a 60 px start
        // ends at 40 px.
        ValueAnimator animator = ValueAnimator.ofInt(size, size * 2 / 3);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //获取当前动画的字号值（像素）
                Integer value = (Integer) animation.getAnimatedValue();

                resultEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
            }

        });
        //动画
        ObjectAnimator moveUp = ObjectAnimator.ofFloat(resultEdit, "translationY", 0, distance);
        //组合动画
        final AnimatorSet moveAndShrink = new AnimatorSet();
        // Size and upward movement run together for 200 ms. translationY always starts from 0, so
        // the result line first snaps back to its laid-out place.
        moveAndShrink.play(animator).with(moveUp);
        //时长
        moveAndShrink.setDuration(200);
        //启动动画
        moveAndShrink.start();

        // When the move ends, the input line is shown again, resized, and scaled from half size to
        // full size over another 200 ms.
        moveAndShrink.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                inputEdit.setVisibility(View.VISIBLE);

                adjustInputTextSize();

                //动画
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(inputEdit, "scaleX", 0.5f, 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(inputEdit, "scaleY", 0.5f, 1f);

                //组合动画
                AnimatorSet set = new AnimatorSet();
                set.play(scaleX).with(scaleY);

                //时长
                set.setDuration(200);
                //启动动画
                set.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });


    }

    /**
     * TextView.length() is the text length. Any length over 15 gives s31, and anything else gives
     * s40.
     */
    public void adjustInputTextSize() {
        if (inputEdit.length() > 30) {
            inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.s31));
        } else if (inputEdit.length() > 20) {
            inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.s31));
        } else if (inputEdit.length() > 15) {
            inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.s31));
        } else {
            inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.s40));
        }
    }

    /**
     * Entry point for every digit chunk and reused value. The length limit is checked on the
     * current last number before appending, so a chunk of several characters such as "00" is added
     * whole.
     */
    private void appendInput(CharSequence newCharacter) {
        if (resultShown) {
            inputBuilder = new StringBuilder();
        }
        // Nothing may follow a "%", so "50%" followed by "3" stays "50%".
        if(inputBuilder.length()!=0 && '%' == inputBuilder.charAt(inputBuilder.length() - 1)){
            return;
        }
        if (isInputTooLong()) {
            return;
        }
        // A number after a wrapped negative gets an explicit "×", so "(-5)" followed by 3 gives
        // "(-5)×3".
        if(inputBuilder.length()!=0 && ')' == inputBuilder.charAt(inputBuilder.length() - 1)){
            inputBuilder.append("×");
        }
        // After a result, the new chunk starts a fresh buffer. The emptied builder written to the
        // result line clears it.
        if (resultShown) {
            wrapOnSignToggle= true;
            resultEdit.setText(inputBuilder);
            inputBuilder = new StringBuilder(newCharacter);
            displayBuilder = inputBuilder;
            inputEdit.setText(inputBuilder);
            inputEdit.setSelection(inputEdit.getText().length());
            animateResultShrink();
        } else {

            wrapOnSignToggle= true;
            inputBuilder.append(newCharacter);
            displayBuilder = inputBuilder;
            inputEdit.setText(inputBuilder);
            inputEdit.setSelection(inputEdit.getText().length());

            adjustInputTextSize();

        }
        // Any accepted input leaves result mode. This lets the next digit append instead of
        // starting over.
        resultShown = false;
        return;
    }

    /**
     * Maps the display symbols to the * and / that EvalEx parses. A precision of 32 significant
     * digits sets the MathContext. toPlainString keeps the result free of exponent notation.
     */
    public String evaluateExpression(StringBuilder expression) {
        String s = expression.toString().replaceAll("×", "*").replaceAll("÷", "/");
        //运算表达式

        Expression eval = new Expression(s);
        eval.setPrecision(32);
        return eval.eval().toPlainString();
    }

    /**
     * The search restarts one character after each match start, so overlapping matches are
     * counted. Callers pass single characters, so "(-(-" gives 2 for "(".
     */
    public int countOccurrences(String input, String target) {
        int count = 0;
        int pos = 0; // 初始位置
        while ((pos = input.indexOf(target, pos)) > -1) {
            count++;
            pos++; // 继续查找
        }
        return count;
    }

    /**
     * Back opens a confirmation dialog instead of leaving directly. Only its accept button calls
     * finish().
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @SuppressLint("NewApi")
    private void showExitDialog() {

        View view = View.inflate(this, R.layout.dialog_exit, null);
        ImageView cancel = view.findViewById(R.id.cancel);
        TextView yes = view.findViewById(R.id.yes);
        TextView no = view.findViewById(R.id.no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                dialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog = new AlertDialog.Builder(this, R.style.add_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        b.c();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Besides b.b(this), this only clears the paused flag.
        b.b(this);
        if (paused) {

            paused = false;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        b.a();
    }

    @Override
    protected void onStop() {
        super.onStop();
        b.b();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        b.d();
    }

    /**
     * Saves to the "ingoreList" file as a count under "Status_size" plus one "Status_i" key per
     * entry, then commits synchronously and returns whether the commit succeeded.
     */
    public boolean saveHistory(List<String> list) {
        SharedPreferences mSharedPreferences = this.getSharedPreferences("ingoreList", Context.MODE_PRIVATE); // 存放数据
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("Status_size", list.size());

        for (int i = 0; i < list.size(); i++) {
            mEditor.remove("Status_" + i);
            mEditor.putString("Status_" + i, list.get(i));
        }

        return mEditor.commit();
    }

    /**
     * Only the count is reset to 0. Old "Status_i" values stay stored, but loadHistory reads none
     * of them, and the next save overwrites them from index 0.
     */
    public void clearSavedHistory() {
        SharedPreferences mSharedPreferences = this.getSharedPreferences("ingoreList", Context.MODE_PRIVATE); // 存放数据
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("Status_size",0);
        mEditor.commit();
    }

    /**
     * The given list is cleared and refilled in saved order. A missing "Status_i" key adds null.
     */
    public void loadHistory(List<String> list) {
        SharedPreferences mSharedPreferences = this.getSharedPreferences("ingoreList", Context.MODE_PRIVATE);
        list.clear();
        int size = mSharedPreferences.getInt("Status_size", 0);

        for (int i = 0; i < size; i++) {
            list.add(mSharedPreferences.getString("Status_" +  i, null));
        }
    }

    /**
     * The adapter holds the activity's list object, not a copy. Entries added to historyList
     * appear after the next setItems or notify call.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
        private List<String> items;

        HistoryAdapter(List<String> inputs) {
            this.items = inputs;
        }

        public HistoryViewHolder createItemHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.history_item, parent, false);
            return new HistoryViewHolder(view);
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }




        /**
         * Swaps the list reference and refreshes every row. This rebinds all rows, including their
         * click handlers.
         */
        public void setItems(ArrayList<String> itemsNew) {
            items = itemsNew;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * Splits each entry at its first "=". "12×3=36" shows "12×3" as the process and "=36" as
         * the result, with the "=" kept.
         */
        public void bindItem(@NonNull HistoryViewHolder holder, int position) {
            holder.processView.setText(items.get(position).substring(0,items.get(position).indexOf("=")));
            holder.resultView.setText(items.get(position).substring(items.get(position).indexOf("="),items.get(position).length()));
            // The handler captures the position at bind time. setItems rebinds every row, so the
            // captured positions match the list again after each refresh.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the "=value" part. reuseHistoryResult decides whether it replaces or
                    // extends the current input.
                    reuseHistoryResult(items.get(position).substring(items.get(position).indexOf("=")));

                }
            });
        }

        /**
         * Holds the row's root layout, which takes the click, its two text views and a copy icon,
         * all looked up once per inflated row.
         */
        class HistoryViewHolder extends RecyclerView.ViewHolder {
            LinearLayout rootLayout;
            TextView processView;
            TextView resultView;
            ImageView copyButton;



            HistoryViewHolder(View itemView) {
                super(itemView);
                rootLayout = itemView.findViewById(R.id.root);
                processView = itemView.findViewById(R.id.process);
                resultView = itemView.findViewById(R.id.result);
                copyButton = itemView.findViewById(R.id.copy);



            }

        }
    }
}
