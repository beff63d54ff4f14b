/*
 * Runs a button-driven calculator screen that shows a live result under the typed expression, and
 * checks in-app purchases for an ad-removal upgrade. Each key press reaches onClick, which logs an
 * analytics event and then edits the text through appendText, appendOperator, appendDecimalPoint
 * or deleteLastChar. Digit and percent keys then re-run evaluateExpression, which parses the text
 * with a value stack and an operator stack and writes into resultView. The equals key moves a
 * valid result back into the expression field. On every resume a new billing client connects,
 * queries owned purchases and stores the upgrade flag in shared preferences; onPurchasesUpdated
 * does the same for new purchases and acknowledges them.
 */
package com.talbetra.calculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Stack;

/**
 * Acts as its own click, touch and purchase listener, so bindViews and startBillingConnection
 * register this instance.
 */
public class BasicCalculatorActivity extends AppCompatActivity
		implements View.OnClickListener, View.OnTouchListener, PurchasesUpdatedListener {
	/**
	 * Key buttons are filled by bindViews after setContentView and stay null until onCreate has
	 * run.
	 */
	Button buttonOne;
	Button buttonTwo;
	Button buttonThree;
	Button buttonFour;
	Button buttonFive;
	Button buttonSix;
	Button buttonSeven;
	Button buttonEight;
	Button buttonNine;
	Button buttonZero;
	Button buttonDot;
	Button buttonClear;
	Button buttonPercent;
	Button buttonEquals;
	Button buttonPlus;
	Button buttonMinus;
	Button buttonMultiply;
	Button buttonDivide;
	Button buttonDelete;

	ImageButton menuButton;
	EditText expressionField;
	TextView resultView;
	/**
	 * startBillingConnection replaces this client on each onResume; queryProPurchases and
	 * onPurchasesUpdated use whichever client is current.
	 */
	BillingClient billingClient;
	private String TAG = "BasicCalculatorActivity";
	/**
	 * Only ever set to true in this class, so once a purchase is seen, later queries keep writing
	 * the upgrade flag as true.
	 */
	private boolean proUpgraded = false;

	/**
	 * The body is empty, so the acknowledgement result is not inspected, and the upgrade flag is
	 * written before the result arrives.
	 */
	AcknowledgePurchaseResponseListener purchaseListener = new AcknowledgePurchaseResponseListener() {
		@Override
		public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

		}
	};

	/**
	 * Moves the cursor to the end after appending, so text keeps growing at the end wherever the
	 * user tapped.
	 */
	private void appendText(String str) {
		expressionField.append(str);
		expressionField.setSelection(expressionField.getText().length());
	}


	/**
	 * operand1 is the percentage, which is popped first, and operand2 is the base. With base 200
	 * and 10: '+' gives 220, '-' gives 180, '×' gives 20, '÷' gives 200 / 0.1 = 2000. Any other
	 * operator gives 0.
	 */
	private double applyPercentOperation(Character op, double operand1, double operand2) {
		switch (op) {
			case '+':
				return operand2 + operand2 * (operand1 / 100.0);

			case '-':
				return operand2 * (1 - (operand1 / 100.0));

			case '×':
				return operand2 * (operand1 / 100.0);

			case '÷':
				return operand2 / ((operand1 / 100.0));
		}
		return 0;
	}

	/**
	 * Sets both prompt flags in the app's shared preferences; it is called only once an upgrade is
	 * known.
	 */
	private void markPurchasePrompted() {
		SharedPreferences sp2 = getSharedPreferences("engross_bill_calc_app_shared_prefs",Context.MODE_PRIVATE);
		sp2.edit().putBoolean("purchase_prompt1", true).apply();
		sp2.edit().putBoolean("purchase_prompt2", true).apply();
	}


	/**
	 * Re-parses the whole field on each call, so partial expressions are evaluated as they are
	 * typed. Any exception lands in the catch and shows the error text: an empty field, a
	 * malformed number, an empty stack or division by zero.
	 */
	private void evaluateExpression() {
		try {
			String exp = expressionField.getText().toString();

			char[] tokens = exp.toCharArray();

			// Stack for numbers: 'values'
			Stack<Double> values = new Stack<Double>();

			// Stack for Operators: 'ops'
			Stack<Character> ops = new Stack<Character>();
			// A leading minus has no left operand, so a '0' is prepended: "-5+3" becomes "0-5+3"
			// and evaluates to -2.
			if (tokens[0] == '-') {
				char[] originalTokens = exp.toCharArray();
				tokens = new char[originalTokens.length + 1];
				tokens[0] = '0';
				int index = 0;
				while (index < originalTokens.length) {

					tokens[index + 1] = originalTokens[index];
					index++;
				}
			}
			for (int i = 0; i < tokens.length; i++) {
				// The inner loop leaves i on the first non-number character, so the operator check
				// below runs in the same pass, and the for loop's i++ then steps past that
				// operator.
				if (((tokens[i] >= '0') && (tokens[i] <= '9')) || tokens[i] == '.') {
					// There may be more than one
					// digits in number
					StringBuffer sbuf = new StringBuffer();
					while (i < tokens.length && (((tokens[i] >= '0') && (tokens[i] <= '9')) || tokens[i] == '.')) {
						if (((tokens[i] >= '0') && (tokens[i] <= '9')) || tokens[i] == '.') {
							sbuf.append(tokens[i]);
							i++;
						}
					}
					// A run with two dots, such as "1.2.3", fails to parse and ends in the error
					// text.
					values.push(Double.parseDouble(sbuf.toString()));
				}

				// Current token is an operator.
				if (i < tokens.length && (tokens[i] == '+' || tokens[i] == '-' || tokens[i] == '×' || tokens[i] == '÷' || tokens[i] == '%')) {
					// A '%' is never pushed as an operator; it turns the last value into a
					// percentage of the value before it.
					if (tokens[i] == '%') {
						if (i + 1 < tokens.length) {
							char nextOp = tokens[i + 1];
							// When '%' is followed by × or ÷ and the pending operator is + or -,
							// the percentage is taken of the number after that operator. Example
							// "50+10%×30": 10% of 30 is 3, leaving 50+3 = 53.
							if (nextOp == '×' || nextOp == '÷') {
								// A pending × or ÷ is applied as a percentage at once: "200×10%÷4"
								// first reduces to 20, then gives 5.
								if (!ops.empty() && (ops.peek() == '×' || ops.peek() == '÷')) {
									values.push(applyPercentOperation(ops.pop(), values.pop(), values.pop()));
								} else {
									// Read the number that follows the operator after '%'
									StringBuffer sbuf = new StringBuffer();
									// Skips the '%' and the operator after it. The i-- below
									// undoes the last step, so the for loop's i++ lands on the
									// character after the number.
									i += 2;
									while (i < tokens.length && (((tokens[i] >= '0') && (tokens[i] <= '9')) || tokens[i] == '.')) {
										if (((tokens[i] >= '0') && (tokens[i] <= '9')) || tokens[i] == '.') {
											sbuf.append(tokens[i]);
											i++;
										}
									}
									i--;
									values.push(applyPercentOperation(nextOp, values.pop(), Double.parseDouble(sbuf.toString())));
								}
							} else {
								// Any other following character uses the pending operator:
								// "200+10%+5" reduces 200+10% to 220 first.
								values.push(applyPercentOperation(ops.pop(), values.pop(), values.pop()));
							}
						} else {
							// At the end of the text the same rule applies, so "200+10%" gives
							// 220. With no pending operator, as in "10%", the pop throws and the
							// error text is shown.
							values.push(applyPercentOperation(ops.pop(), values.pop(), values.pop()));
						}
					} else {
						// While top of 'ops' has same
						// or greater precedence to current
						// token, which is an operator.
						// Apply operator on top of 'ops'
						// to top two elements in values stack
						while (!ops.empty() && hasHigherPrecedence(tokens[i],
								ops.peek()))
							values.push(applyOperator(ops.pop(),
									values.pop(),
									values.pop()));
						// Push current token to 'ops'.
						ops.push(tokens[i]);
					}
				}
			}

			// Entire expression has been
			// parsed at this point, apply remaining
			// ops to remaining values
			while (!ops.empty() && !values.empty() && values.size() > 1)
				values.push(applyOperator(ops.pop(),
						values.pop(),
						values.pop()));

			// Top of 'values' contains the result
			double result = values.pop();

			// Whole results are shown without a fraction: 14.0 shows as "14", while 2.5 stays
			// "2.5".
			long wholeResult = (long) result;
			if (wholeResult == result) {
				resultView.setText(String.valueOf(wholeResult));
			} else {
				resultView.setText(String.valueOf(result));
			}
			expressionField.setSelection(expressionField.getText().length());

		} catch (Exception ignored) {
			resultView.setText("Bad Expression :(");
		}
	}

	/**
	 * Must run after setContentView, since findViewById looks up views in the inflated layout.
	 */
	private void bindViews() {


		buttonOne = findViewById(R.id.bone);
		buttonTwo = findViewById(R.id.btwo);
		buttonThree = findViewById(R.id.bthree);
		buttonFour = findViewById(R.id.bfour);
		buttonFive = findViewById(R.id.bfive);
		buttonSix = findViewById(R.id.bsix);
		buttonSeven = findViewById(R.id.bseven);
		buttonEight = findViewById(R.id.beight);
		buttonNine = findViewById(R.id.bnine);
		buttonZero = findViewById(R.id.bzero);
		buttonDot = findViewById(R.id.bdot);


		buttonClear = findViewById(R.id.bac);
		buttonPercent = findViewById(R.id.bpercent);
		buttonPlus = findViewById(R.id.plus);
		buttonMinus = findViewById(R.id.minus);
		buttonMultiply = findViewById(R.id.multiply);
		buttonDivide = findViewById(R.id.ddivide);

		buttonEquals = findViewById(R.id.equal);
		buttonDelete = findViewById(R.id.bdelete);

		menuButton = findViewById(R.id.menu_button);
		expressionField = findViewById(R.id.expression_field);
		resultView = findViewById(R.id.result_view);


		buttonOne.setOnClickListener(this);
		buttonTwo.setOnClickListener(this);
		buttonThree.setOnClickListener(this);
		buttonFour.setOnClickListener(this);
		buttonFive.setOnClickListener(this);
		buttonSix.setOnClickListener(this);
		buttonSeven.setOnClickListener(this);
		buttonEight.setOnClickListener(this);
		buttonNine.setOnClickListener(this);
		buttonZero.setOnClickListener(this);
		buttonDot.setOnClickListener(this);
		buttonEquals.setOnClickListener(this);
		buttonPercent.setOnClickListener(this);
		buttonClear.setOnClickListener(this);

		buttonPlus.setOnClickListener(this);
		buttonMinus.setOnClickListener(this);
		buttonMultiply.setOnClickListener(this);
		buttonDivide.setOnClickListener(this);

		buttonDelete.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		// Every key except the menu button also gets the press highlight from onTouch.
		for (Button button : new Button[]{buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive, buttonSix,
				buttonSeven, buttonEight, buttonNine, buttonZero, buttonDot, buttonClear, buttonPercent, buttonEquals,
				buttonPlus, buttonMinus, buttonMultiply, buttonDivide, buttonDelete}) {
			button.setOnTouchListener(this);
		}
	}

	/**
	 * Called from every onResume, so each resume builds and connects a new client.
	 */
	private void startBillingConnection() {
		billingClient = BillingClient.newBuilder(this)
				.setListener(this)
				.enablePendingPurchases()
				.build();

		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// Purchases are queried only when setup reports OK. A failed setup or a
				// disconnection leaves the stored flag as it was.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					queryProPurchases();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	private void deleteLastChar() {
		String text = expressionField.getText().toString();

		// Nothing happens on an empty field.
		if (text.length() > 0) {
			expressionField.setText(text.substring(0, text.length() - 1));
			expressionField.setSelection(expressionField.getText().length());
			if (text.length() - 1 > 0) {
				// Reads the character that is now last. Text ending in an operator or a dot would
				// not evaluate, so the old preview is kept: deleting from "12+3" leaves "12+" and
				// the last result stays shown.
				String lastChar = text.substring(text.length() - 2, text.length() - 1);
				if (!lastChar.equals("+") && !lastChar.equals("-") && !lastChar.equals("×") && !lastChar.equals("÷") && !lastChar.equals(".")) {
					evaluateExpression();
				}
			} else {
				// Clears the preview once the field becomes empty.
				resultView.setText("");
			}
		}
	}

	/**
	 * Adds a point only when the current number has none, and writes a leading 0 where no digit
	 * comes before it.
	 */
	private void appendDecimalPoint() {
		String text = expressionField.getText().toString();
		char[] exp = text.toCharArray();
		if (text.length() > 0) {
			int index = exp.length - 1;
			while ((exp[index] >= '0') && (exp[index] <= '9')) {
				index--;
				// Every character was a digit, as in "12", so the field becomes "12.".
				if (index < 0) {
					appendText(".");
					return;
				}
			}
			// The current number already has a point, as in "1.25", so nothing is added.
			if (exp[index] == '.') {
				return;
			}
			// The last character is not a digit, as in "5+", so the field becomes "5+0.".
			if (index == (exp.length - 1)) {
				appendText("0");
				appendText(".");
			} else
				appendText(".");
			return;
		} else {
			appendText("0");
			appendText(".");
		}
	}

	/**
	 * An operator typed right after another replaces it: "5+" followed by × becomes "5×".
	 */
	private void appendOperator(String str) {
		String text = expressionField.getText().toString();
		if (text.length() > 0) {
			String lastChar = text.substring(text.length() - 1);
			if (lastChar.equals("+") || lastChar.equals("-") || lastChar.equals("×") || lastChar.equals("÷")) {
				// deleteLastChar may re-evaluate the shortened text before the new operator is
				// appended.
				deleteLastChar();
				appendText(str);
				Log.i(TAG, "onOperatorPressed: dd");
			} else {
				appendText(str);
			}
		} else {
			// On an empty field only a minus is accepted, and evaluateExpression treats it as a
			// leading negative sign.
			if (str == "-" ) {
				expressionField.append(str);
				expressionField.setSelection(expressionField.getText().length());
			}
		}
	}


	private void queryProPurchases() {
		billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					// Only the first SKU of each purchase is compared; any owned purchase of
					// "remove_ads_1" sets proUpgraded.
					for (Object pairO : list) {
						Purchase pair = (Purchase) pairO;
						String sku = pair.getSkus().get(0);
						if (sku.equals("remove_ads_1")) {
							proUpgraded = true;
						}
					}

					// The flag is stored either way, so a purchase no longer owned is written back
					// as false, unless proUpgraded was already set in this activity.
					if (!proUpgraded) {
						SharedPreferences sp2 = getSharedPreferences("engross_bill_calc_app_shared_prefs",Context.MODE_PRIVATE);
						sp2.edit().putBoolean("pro_upgrade", false).apply();
					} else {
						SharedPreferences sp2 = getSharedPreferences("engross_bill_calc_app_shared_prefs",Context.MODE_PRIVATE);
						sp2.edit().putBoolean("pro_upgrade", true).apply();
						markPurchasePrompted();
					}
				}
			}
		});
	}

	/**
	 * Logs the given event name with one fixed parameter through the shared analytics instance.
	 */
	private void logButtonEvent(String event) {
		Bundle params = new Bundle();
		params.putString("value", "pressed");
		FirebaseAnalytics.getInstance(this).logEvent(event, params);
	}


	/**
	 * operand1 is popped first, so it is the right-hand value and operand2 the left: "7-2" calls
	 * ('-', 2, 7) and gives 5. A zero divisor throws, and evaluateExpression turns that into the
	 * error text.
	 */
	public double applyOperator(char op, double operand1, double operand2) {
		switch (op) {
			case '+':
				return operand1 + operand2;

			case '-':
				return operand2 - operand1;

			case '×':
				return operand1 * operand2;

			case '÷':
				if (operand1 == 0)
					throw new
							UnsupportedOperationException("Cannot divide by zero");
				return operand2 / operand1;
		}
		return 0;
	}

	// Returns true if 'op2' has higher
	// or same precedence as 'op1',
	// otherwise returns false.
	public boolean hasHigherPrecedence(char op1, char op2) {
		// Returns false only when the incoming operator is × or ÷ and the stacked one is + or -,
		// so the multiplication waits on top of the addition. Every other pair reduces the stack
		// first, which evaluates equal-precedence operators left to right: "8-3-1" gives 4. In
		// "2+3×4" the × is pushed over +, and the final loop gives 3×4 = 12, then 2+12 = 14.
		return !((op1 == '×'
				|| op1 == '÷') && (op2 == '+'
				|| op2 == '-'));
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
		// A non-OK result or a null list is ignored.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
			for (Purchase purchase : list) {
				// Only purchases in state 1 that are not yet acknowledged are handled;
				// acknowledged ones are picked up by queryProPurchases instead.
				if (purchase.getPurchaseState() == 1) {
					if (!purchase.isAcknowledged()) {

						SharedPreferences sp2 = getSharedPreferences("engross_bill_calc_app_shared_prefs",Context.MODE_PRIVATE);
						sp2.edit().putBoolean("pro_upgrade", true).apply();

						AcknowledgePurchaseParams acknowledgePurchaseParams =
								AcknowledgePurchaseParams.newBuilder()
										.setPurchaseToken(purchase.getPurchaseToken())
										.build();
						// The acknowledgement is asynchronous; the preference and proUpgraded are
						// set without waiting for its result.
						billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseListener);
						proUpgraded = true;

						markPurchasePrompted();
					}
				}
			}
		}
	}


	@Override
	public void onClick(View view) {
		// Digit keys append and re-evaluate to show a live preview. Operator keys do not
		// re-evaluate, since a trailing operator cannot be evaluated.
		switch (view.getId()) {
			case R.id.bone:
				logButtonEvent("bone_pressed");
				appendText("1");
				evaluateExpression();
				break;
			case R.id.btwo:
				logButtonEvent("btwo_pressed");
				appendText("2");
				evaluateExpression();
				break;
			case R.id.bthree:
				logButtonEvent("bthree_pressed");
				appendText("3");
				evaluateExpression();
				break;
			case R.id.bfour:
				logButtonEvent("bfour_pressed");

				appendText("4");
				evaluateExpression();
				break;
			case R.id.bfive:
				logButtonEvent("bfive_pressed");

				appendText("5");
				evaluateExpression();
				break;
			case R.id.bsix:
				logButtonEvent("bsix_pressed");

				appendText("6");
				evaluateExpression();
				break;
			case R.id.bseven:
				logButtonEvent("bseven_pressed");

				appendText("7");
				evaluateExpression();
				break;
			case R.id.beight:
				logButtonEvent("beight_pressed");

				appendText("8");
				evaluateExpression();
				break;
			case R.id.bnine:
				logButtonEvent("bnine_pressed");

				appendText("9");
				evaluateExpression();
				break;
			case R.id.bzero:
				logButtonEvent("bzero_pressed");
				appendText("0");
				evaluateExpression();
				break;
			case R.id.ddivide:
				logButtonEvent("divide_pressed");

				appendOperator("÷");
				break;
			case R.id.multiply:
				logButtonEvent("multiply_pressed");

				appendOperator("×");
				break;
			case R.id.minus:
				logButtonEvent("minus_pressed");

				appendOperator("-");
				break;
			case R.id.plus:
				logButtonEvent("plus_pressed");

				appendOperator("+");
				break;
			case R.id.equal:
				logButtonEvent("equal_clicked");
				// The equals key does nothing on an empty field.
				if (expressionField.getText().length() > 0) {
					evaluateExpression();
					// An error stays in the result view and the expression stays to be corrected.
					if (resultView.getText().toString().equals("Bad Expression :(")) break;
					// The shown result replaces the expression, so "2+3" becomes "5" and typing
					// continues from it.
					expressionField.setText(resultView.getText().toString());
					expressionField.setSelection(expressionField.getText().length());

					resultView.setText("");
				}
				break;
			case R.id.bac:
				logButtonEvent("ac_pressed");
				expressionField.setText("");
				resultView.setText("");
				break;
			case R.id.bdelete:
				logButtonEvent("bdelete_button_pressed");
				deleteLastChar();
				break;
			case R.id.bdot:
				logButtonEvent("bdot_pressed");
				appendDecimalPoint();
				break;
			case R.id.bpercent:
				logButtonEvent("percent_clicked");
				// Percent is evaluated at once, so after a pending + or - the preview already
				// shows the adjusted total.
				appendText("%");
				evaluateExpression();
				break;
			case R.id.menu_button:
				Intent mainIntent = new Intent(this, MainActivity.class);
				// If MainActivity is already in the task, the activities above it, including this
				// one, are cleared instead of stacking a new copy.
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.basic_calculator_layout);


		Toolbar myToolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(myToolbar);
		ActionBar actionBar = getSupportActionBar();
		// Shows the up arrow; onOptionsItemSelected handles it by finishing this activity.
		actionBar.setDisplayHomeAsUpEnabled(true);
		bindViews();
		// Marks the window as not needing to interact with the input method, so the expression
		// field is filled by the keys alone.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reconnecting here re-reads owned purchases each time the screen returns to the
		// foreground.
		startBillingConnection();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Sets a color filter on the key's background drawable while it is pressed; the
				// release case below clears it.
				view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
				view.invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// back to normal highlight color
				view.getBackground().clearColorFilter();
				view.invalidate();
				break;
		}
		// Returning false leaves the event unconsumed, so the click listener still receives the
		// tap.
		return false;
	}
}
