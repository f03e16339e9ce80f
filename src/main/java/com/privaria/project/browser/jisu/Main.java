/*
 * An activity for entering a URL, with a list of suggestions below the field that is rebuilt on
 * each text change. Non-empty text is matched against the popular_site table in a local database
 * opened on first use. Empty text shows the sites from SiteProvider. Tapping a suggestion copies
 * its URL into the field, and a tap near the right edge clears the field. The button either
 * finishes with no result or returns the text as the urlText extra with RESULT_OK. The cursor
 * field always holds the latest query; each new query closes the old one, and onDestroy closes the
 * last cursor and the database.
 */
package com.privaria.project.browser.jisu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.privaria.project.browser_speed.R;
import com.privaria.project.browser_speed.providers.SiteProvider;

public class Main extends Activity implements View.OnClickListener {

	private Button goButton;
	private AutoCompleteTextView urlInput;
	private ListView promptList;
	private Drawable closeIcon;
	private Context appContext;
	private SQLiteDatabase database;
	private Cursor cursor;
	private SimpleCursorAdapter cursorAdapter;

	boolean promptEnabled = true;

	private TextWatcher urlWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			System.err.println(s);
			// Each text change closes the previous cursor before replacing it, so only the latest
			// query's cursor stays open.
			if (cursor != null) {
				cursor.close();
			}
			if (!TextUtils.isEmpty(s)) {
				// The database is opened on the first non-empty input and then reused by later
				// keystrokes until onDestroy.
				if (database == null) {
					database = openOrCreateDatabase("popular.db",
							Context.MODE_PRIVATE, null);
				}

				// Typing "ab" binds "%ab%" to both placeholders. This matches up to 50 rows whose
				// url or title contains ab anywhere. Binding keeps the typed text out of the SQL
				// string.
				cursor = database
						.rawQuery(
								"select * from popular_site where url like ? or title like ? limit 50",
								new String[] { "%" + s.toString() + "%",
										"%" + s.toString() + "%" });
				// SimpleCursorAdapter needs an _id column, which select * must supply from
				// popular_site. The title and url columns fill tv_name and tv_url in each row.
				cursorAdapter = new SimpleCursorAdapter(Main.this,
						R.layout.url_list_item, cursor, new String[] { "title",
								"url" }, new int[] { R.id.tv_name, R.id.tv_url });
				promptList.setAdapter(cursorAdapter);
				System.err
						.println("select * from popular_site where url like '%"
								+ s + "%'");
			} else {
				// Empty input falls back to the provider's site list instead of the search table.
				cursor = SiteProvider.querySites(getContentResolver());
				cursorAdapter = new SimpleCursorAdapter(Main.this,
						R.layout.url_list_item, cursor, new String[] { "title",
								"url" }, new int[] { R.id.tv_name, R.id.tv_url });
				promptList.setAdapter(cursorAdapter);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear icon shows only while the field has text. The button label follows the
			// same two cases that onClick handles: finish only, or return the URL.
			if (TextUtils.isEmpty(s)) {
				urlInput.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
				goButton.setText("取消");
			} else {
				urlInput.setCompoundDrawablesWithIntrinsicBounds(null, null,
						closeIcon, null);
				goButton.setText("进入");
			}

		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean hasConsumed = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// tap on the clear icon at the right edge
				if ((int) event.getX() > v.getWidth() - 38
						&& !TextUtils.isEmpty(urlInput.getText())) {
					urlInput.setText("");
					int inputType = urlInput.getInputType(); // backup the input
																// type
					urlInput.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
					urlInput.onTouchEvent(event);
					urlInput.setInputType(inputType); // restore input type
					// Returning true stops the field's own touch handling from running a second
					// time for this event.
					hasConsumed = true;
				}
				break;
			}
			return hasConsumed;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		setContentView(R.layout.url_inputview);
		// initViews must run before the setText below, because setting the text fires the watcher,
		// and the watcher needs promptList and goButton.
		initViews();

		urlInput.setText(getIntent().getStringExtra("urlText"));
		urlInput.selectAll();
		showKeyboard();

		// With no text passed in, the default list is loaded here, replacing any cursor the
		// watcher may have opened.
		if (TextUtils.isEmpty(urlInput.getText())) {
			if (cursor != null) {
				cursor.close();
			}
			cursor = SiteProvider
			.querySites(getContentResolver());
			cursorAdapter = new SimpleCursorAdapter(this,
					R.layout.url_list_item, cursor, new String[] { "title",
							"url" }, new int[] { R.id.tv_name, R.id.tv_url });
			promptList.setAdapter(cursorAdapter);
		}

		promptList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The URL is read from the row's tv_url view. The caret is moved to the end of the
				// text.
				TextView tv = (TextView) view.findViewById(R.id.tv_url);
				urlInput.setText(tv.getText());
				urlInput.setSelection(urlInput.length());
			}
		});
	}

	private void showKeyboard() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(urlInput, InputMethodManager.SHOW_IMPLICIT);
	}

	public void initViews() {
		closeIcon = getResources().getDrawable(R.drawable.close);
		urlInput = (AutoCompleteTextView) findViewById(R.id.browser_UrlText);
		urlInput.addTextChangedListener(urlWatcher);
		urlInput.setOnTouchListener(touchListener);

		promptList = (ListView) findViewById(R.id.list_prompt);

		goButton = (Button) findViewById(R.id.btn_goURL);
		goButton.setOnClickListener(this);
		// The label is set while the field is still empty; afterTextChanged corrects it once
		// onCreate sets the passed text.
		if (TextUtils.isEmpty(urlInput.getText())) {
			goButton.setText("取消");
		} else {
			goButton.setText("进入");
		}
	}

	@Override
	protected void onDestroy() {
		// The cursor is closed before the database it came from, and both are closed before the
		// superclass teardown.
		if (cursor != null) {
			cursor.close();
		}
		if (database != null) {
			database.close();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_goURL:
			// Empty input ends the activity without setting a result. Otherwise the text is
			// returned under the same urlText key that onCreate reads.
			if (TextUtils.isEmpty(urlInput.getText())) {
				finish();
			} else {
				Intent i = new Intent();
				i.putExtra("urlText", urlInput.getText().toString());
				setResult(RESULT_OK, i);
				finish();
			}
			break;
		}
	}
}
