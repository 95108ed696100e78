/*
 * Collects a login ID and password for the streaming service and encrypts the password with RSA
 * using a public key fetched from the controller singleton. It then passes the ID and the Base64
 * ciphertext to the controller's credential action. onCreateView inflates the layout and finds
 * each widget by resource name. onViewCreated relies on those fields being set, because it fills
 * in the texts and attaches the three button handlers. Sign-up and cancel always hide the keyboard
 * and close the dialog, but login does so only after encryption succeeds.
 */
package streamplayer.browse;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvenia.LuminController;

import java.security.GeneralSecurityException;
import java.security.PublicKey;

import javax.crypto.Cipher;

import streamplayer.controller.MainWindowController;
import util.log.DisplayUtils;

public class TidalLoginDialog extends DialogFragment {
	private TextView LoginTitle;
	private TextView LoginContent;
	private EditText Login;
	private EditText Password;
	private Button ButtonLogin;
	private Button ButtoSignUp;
	private Button ButtonCancel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// In a DialogFragment the dialog's content view is set only after onCreateView returns, so
		// requesting the no-title feature here still comes in time.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Keeps the screen on for as long as the dialog window is shown.
		getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("login_password_dialog", "layout", MainWindowController.mainWindow.getPackageName()); 
	    View ReturnView = inflater.inflate(layoutID, container, false);
		
		LoginTitle = (TextView)ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("titleText", "id", MainWindowController.mainWindow.getPackageName()));
		LoginContent = (TextView)ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("messageText", "id", MainWindowController.mainWindow.getPackageName()));
		Login = (EditText)ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("username", "id", MainWindowController.mainWindow.getPackageName()));
		Password = (EditText)ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("password", "id", MainWindowController.mainWindow.getPackageName()));
		ButtonLogin = (Button)ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("btn_login", "id", MainWindowController.mainWindow.getPackageName()));
		ButtoSignUp = (Button)ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("btn_signup", "id", MainWindowController.mainWindow.getPackageName()));
		ButtonCancel = (Button)ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("btn_cancel", "id", MainWindowController.mainWindow.getPackageName()));
		
		return ReturnView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LoginTitle.setText("TIDAL Login");
		LoginContent.setText("Enter TIDAL Login ID and Password:");
		
		ButtonLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try{
					// The controller supplies the raw public key bytes, which may be null.
					byte[] PublicKeyAccess = LuminController.getInstance().credentialGetPublicKey();
					
					if(PublicKeyAccess != null)
					{
						StringBuilder sb = new StringBuilder();
						
						for (byte b : PublicKeyAccess) {
						      sb.append(String.format("%02X ", b));
						}
					}
					
					// From the default provider. A missing algorithm throws a NoSuchAlgorithmException,
					// which ends up in the catch below.
					Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
					byte[] publicKeyBytes = PublicKeyAccess; 
					PublicKey pubKey = DisplayUtils.parsePublicKey(publicKeyBytes);
					// OAEP with SHA-1 caps the plaintext at the key length in bytes minus 42. For
					// a 2048-bit key that is 214 bytes, and a longer password makes doFinal throw
					// a GeneralSecurityException.
					cipher.init(Cipher.ENCRYPT_MODE, pubKey);
					byte encValue[] = cipher.doFinal(Password.getText().toString().getBytes());
					// NO_WRAP keeps the Base64 text on a single line with no line breaks.
					String encryptedValue = Base64.encodeToString(encValue, Base64.NO_WRAP);
					
					// The domain string names the service the credential belongs to, and the
					// password is passed only in its encrypted form.
					LuminController.getInstance().credentialSetAction("tidalhifi.com", Login.getText().toString(), encryptedValue);
				}
				catch(GeneralSecurityException e){
					// Any crypto failure returns early. The keyboard stays up and the
					// dialog stays open.
					return;
				}

				// This point is reached only when key parsing, encryption and the credential call
				// raise no security exception.
				hideKeyboard();
				dismiss();
			}
		});
		
		ButtoSignUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Opens the service's sign-up page in a web view.
				MainWindowController.mainWindow.startWebView("https://www.tidal.com");
				hideKeyboard();
				dismiss();
			}
		});
		
		ButtonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				hideKeyboard();
				dismiss();
				
				// After closing, cancel switches the browse view to album sorting and album view
				// mode.
				MainWindowController.mainWindow.browseViewController.setSortBy(DataStorageAndSorting.SortBy.kSortByAlbum);
				MainWindowController.mainWindow.browseViewController.loadViewMode("ALBUM_VIEW_MODE");
			}
		});
	}
	
	/**
	 * Hides the keyboard for both fields. Any exception is swallowed, including the one thrown
	 * when getActivity returns null.
	 */
	private void hideKeyboard()
	{
		try{ 
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(Login.getWindowToken(), 0); 
			imm.hideSoftInputFromWindow(Password.getWindowToken(), 0); 
		} catch (Exception e) {}
	}
}
