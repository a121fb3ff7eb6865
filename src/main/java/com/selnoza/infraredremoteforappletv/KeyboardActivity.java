/*
 * Turns typed text into remote-control navigation so a grid-style on-screen keyboard can be driven
 * one key press at a time. Each character is looked up in a 6-wide table of 36 keys. The cursor is
 * walked there with UP, DOWN, LEFT and RIGHT steps while a tracked pointer follows every step, and
 * SELECT enters the key; tab switches, space, delete and clear use the same walks. Commands go
 * into a queue that one background thread drains and transmits in order. In letter mode each edit
 * to the text field is sent as it happens; otherwise the whole field goes out on the send button
 * or the IME action.
 */
package com.selnoza.infraredremoteforappletv;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.keyboard)
public class KeyboardActivity extends MainActivity implements View.OnClickListener, TextView.OnEditorActionListener {

  /**
   * Keys per grid row, so a key's row is index / WIDTH and its column is index % WIDTH.
   */
  private static final int WIDTH = 6;

  /**
   * Grid order for the letter tabs: index 14 ('o') is row 2, column 2.
   */
  private static final char[] ALPHA_NUMERIC = new char[] { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
      'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };

  /**
   * Symbol tab layout, indexed the same way as ALPHA_NUMERIC.
   */
  private static final char[] SYMBOLS = new char[] { '!', '@', '#', '$', '%', '&', '~', '*', '\\', '/', '?', '^', '_', '`',
      ';', ':', '|', '=', '\ufffd', '\ufffd', '[', ']', '{', '}', '\ufffd', '\ufffd', '.', ',', '+', '-', '<', '>', '(', ')', '\'', '"' };

  private enum Action {
    SPACE, DELETE, CLEAR
  };

  private enum Tab {
    LOWERCASE, UPPERCASE, SYMBOLS
  };

  private enum Move {
    UP, DOWN, LEFT, RIGHT
  };

  @ViewById
  protected EditText editText;

  private Tab keyboard = Tab.LOWERCASE;

  /**
   * Tracked cursor position as a key index. Only move() changes it, apart from the reset in
   * onResume, so it stays correct only if every navigation step goes through move().
   */
  private int pointer;

  private boolean initialized;

  /**
   * The queue is unbounded, so put() in sendIRCodes does not block the UI thread.
   */
  private BlockingQueue<Command> queue = new LinkedBlockingQueue<Command>();

  /**
   * Set just before the field is emptied so that the text-change callback this causes is skipped
   * once.
   */
  private boolean clear;

  /**
   * True for letter mode, where each edit is sent immediately.
   */
  private boolean toggle;

  protected Thread sender;

  @Override
  @AfterViews
  protected void init() {
    // The body runs only once per instance, even if init is called again.
    if (!initialized) {
      initialized = true;
      isNoAds = getIntent().getBooleanExtra("isNoAds", false);
      super.init();
      editText.setOnEditorActionListener(this);
      handleNetworkAvailability();
      initKeyboardMode();
      sender = new Thread(new Runnable() {

        @Override
        public void run() {
          // This single consumer sends queued commands in FIFO order with a 10 ms gap between
          // them. Errors are swallowed; the interrupt at destroy ends the loop.
          while (true) {
            try {
              Command command = queue.take();
              transmit(command);
              Thread.sleep(10);
            } catch (InterruptedException e) {
              return;
            } catch (Exception e) {
              // Ignore all
            }
          }
        }
      });
      sender.start();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Interrupting ends the sender loop, whether it is waiting in take() or in its sleep.
    sender.interrupt();
    editText.setOnEditorActionListener(null);
  }

  private void initKeyboardMode() {
    // Letter mode is on when the preference is missing or equals "LETTER".
    if (sharedPref.getString("pref_keyboard", "LETTER").equals("LETTER")) {
      setToggle(true);
    } else {
      setToggle(false);
    }
  }

  @Click
  public void clearButton() {
    vibrate();
    clearText();

    // The field is cleared first, so the callback it triggers is suppressed and no DELETEs are
    // queued before CLEAR.
    sendAction(Action.CLEAR);
  }

  @Click
  public void sendButton() {
    vibrate();
    String text = editText.getText().toString();
    sendText(text);
  }

  private void sendText(String text) {
    char[] chars = text.toCharArray();
    for (char c : chars) {
      sendCharacter(c);
    }
  }

  private void sendCharacter(char c) {
    Integer index = null;
    if (c != ' ') {
      // Uppercase is detected by comparing with the lowercased form. Digits equal their own
      // lowercase, so they go to the lowercase tab.
      char lowerC = Character.toString(c).toLowerCase().charAt(0);
      for (int i = 0; i < ALPHA_NUMERIC.length; i++) {
        if (ALPHA_NUMERIC[i] == lowerC) {
          index = i;
          Tab desiredKeyboard;
          if (c == lowerC) {
            desiredKeyboard = Tab.LOWERCASE;
          } else {
            desiredKeyboard = Tab.UPPERCASE;
          }
          if (desiredKeyboard != keyboard) {
            gotoTab(desiredKeyboard);
          }
          break;
        }
      }

      if (index == null) {
        for (int j = 0; j < SYMBOLS.length; j++) {
          if (SYMBOLS[j] == c) {
            index = j;
            if (keyboard != Tab.SYMBOLS) {
              gotoTab(Tab.SYMBOLS);
            }
            break;
          }
        }
      }

      // Characters found in neither table are skipped without sending anything.
      if (index != null) {
        if (pointer != index) {
          gotoIndex(index);
        }
        select();
      }
    } else {
      sendAction(Action.SPACE);
    }
  }

  private void gotoIndex(int index) {
    if (index != pointer) {
      while (true) {
        // Rows are matched first, then columns. From 0 to 14: DOWN twice gives 12, then RIGHT
        // twice gives 14.
        int targetRow = index / WIDTH;
        int currentRow = pointer / WIDTH;

        if (targetRow > currentRow)
          move(Move.DOWN);
        else if (targetRow < currentRow)
          move(Move.UP);

        if (targetRow == currentRow)
          break;
      }
      while (index > pointer)
        move(Move.RIGHT);
      while (index < pointer)
        move(Move.LEFT);
    }
  }

  private void gotoRow(int row) {
    while (true) {
      int currentRow = pointer / WIDTH;
      if (currentRow > row) {
        move(Move.UP);
      } else if (currentRow < row) {
        move(Move.DOWN);
      }
      // currentRow is read before the move, so the loop runs one more pass after reaching the row
      // and then exits.
      if (currentRow == row) {
        break;
      }
    }
  }

  private void gotoTab(Tab desiredKeyboard) {
    // The tab bar is reached from row 0 with the raw UP below.
    gotoRow(0);
    int currentTab = keyboard.ordinal();
    // The UP and DOWN here bypass move(), so pointer keeps its grid index across the tab change.
    sendIRCodes(Command.UP);
    if (currentTab != desiredKeyboard.ordinal()) {
      while (currentTab < desiredKeyboard.ordinal()) {
        sendIRCodes(Command.RIGHT);
        currentTab++;
      }
      while (currentTab > desiredKeyboard.ordinal()) {
        sendIRCodes(Command.LEFT);
        currentTab--;
      }
    }
    keyboard = desiredKeyboard;
    sendIRCodes(Command.DOWN);
  }

  private void sendAction(Action action) {
    if (action == Action.SPACE) {
      // Space sits below the first key of row 5: 30 + 6 = 36, which is where pointer ends up.
      if (pointer / WIDTH != 5) {
        gotoRow(5);
      }
      while (pointer % WIDTH != 0) {
        move(Move.LEFT);
      }
      move(Move.DOWN);
      select();
    } else if (action == Action.CLEAR) {
      if (pointer / WIDTH != 5) {
        gotoRow(5);
      }
      // Clear sits below the last key of row 5, so pointer ends at 35 + 6 = 41.
      while (pointer % WIDTH != WIDTH - 1) {
        move(Move.RIGHT);
      }
      move(Move.DOWN);
      select();
    } else if (action == Action.DELETE) {
      // The delete key sits below the key at index 32
      if (pointer != 38) {
        // 38 = 32 + WIDTH is the pointer value after the DOWN, so when the cursor is already there
        // only SELECT is sent.
        int index = 32;
        if (pointer != index) {
          gotoIndex(index);
        }
        move(Move.DOWN);
      }
      select();
    }
  }

  private void move(Move move) {
    if (move == Move.UP) {
      sendIRCodes(Command.UP);
      pointer -= WIDTH;
    } else if (move == Move.DOWN) {
      sendIRCodes(Command.DOWN);
      pointer += WIDTH;
    } else if (move == Move.LEFT) {
      sendIRCodes(Command.LEFT);
      pointer--;
    } else if (move == Move.RIGHT) {
      sendIRCodes(Command.RIGHT);
      pointer++;
    }
  }

  private void sendIRCodes(Command... commands) {
    for (Command command : commands) {
      try {
        queue.put(command);
      } catch (Exception e) {
        // Ignore us
      }
    }
  }

  private void select() {
    sendIRCodes(Command.SELECT);
  }

  public void onToggleClicked(View view) {
    vibrate();
    clearText();
    setToggle(!toggle);
  }

  private void setToggle(boolean toggle) {
    this.toggle = toggle;

    // In letter mode text is already sent as it is typed, so the send button is disabled.
    findViewById(R.id.sendButton).setEnabled(!toggle);

    ToggleButton toggleButton = findViewById(R.id.toggleButton);
    toggleButton.setChecked(toggle);

    // The input type is set away and back around the IME option change so that the field is
    // reconfigured with the new options.
    editText.setInputType(InputType.TYPE_NULL);
    if (toggle) {
      editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    } else {
      editText.setImeOptions(EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }
    editText.setInputType(InputType.TYPE_CLASS_TEXT);
  }

  private void clearText() {
    clear = true;
    editText.setText("");
  }

  @TextChange
  public void editText(CharSequence s, int start, int before, int count) {
    try {
      if (clear) {
        clear = false;
      } else if (toggle) {
        // A shrink sends a DELETE for each removed character. Growth sends the added characters.
        if (count < before) {
          // Shrinking sends one DELETE for each lost character, so deleting 2 characters sends 2
          // DELETE actions.
          for (int i = count; i < before; i++) {
            sendAction(Action.DELETE);
          }
        } else if (count > before) {
          // Only the tail past the replaced length is sent. Replacing "ab" (start 0, before 2)
          // with "abc" (count 3) sends "c"; an equal-length replacement sends nothing.
          sendText(s.subSequence(start + before, start + count).toString());
        }
      }
    } catch (Exception e) {
      // ignore
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    initKeyboardMode();
    // This reset assumes the remote keyboard is back on key 0 of the lowercase tab. Pending
    // commands are dropped so that stale moves do not desync the pointer.
    pointer = 0;
    keyboard = Tab.LOWERCASE;
    queue.clear();
    clearText();
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean handled = false;
    if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
      // In letter mode the action is still consumed, but no text is sent because it already went
      // out as it was typed.
      if (!toggle) {
        String text = editText.getText().toString();
        sendText(text);
      }
      handled = true;
    }
    return handled;
  }
}
