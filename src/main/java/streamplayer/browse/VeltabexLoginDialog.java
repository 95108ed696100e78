/*
 * Login dialog that takes a user name and password for the Veltabex source, encrypts the password
 * with a public key from LuminController, and stores both through credentialSetAction.
 * onCreateView must run first: it inflates the layout and looks up every view by name, and
 * onViewCreated then sets the texts and wires the login, sign-up and cancel buttons. Each button
 * path hides the soft keyboard and closes the dialog, except a login that fails with a security
 * exception, which leaves the dialog open.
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

public class VeltabexLoginDialog extends DialogFragment {
	private TextView LoginTitle;
	private TextView LoginContent;
	
	private EditText  Login;
	private EditText  Password;
	
	private Button ButtonLogin;
	private Button ButtoSignUp;
	private Button ButtonCancel;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
   	 	// The no-title feature is requested before the layout is inflated, since it must come
   	 	// before any content; the screen is kept on while the dialog is showing.
   	 	getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	getDialog().getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    	
    	// Init the layout
		int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("login_password_dialog", "layout", 
				MainWindowController.mainWindow.getPackageName());
		View ReturnView = inflater.inflate(layoutID, container, false);
		
        LoginTitle = (TextView) ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
				"titleText", "id", MainWindowController.mainWindow.getPackageName()));
        LoginContent = (TextView) ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
				"messageText", "id", MainWindowController.mainWindow.getPackageName()));
        
        Login = (EditText) ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
 				"username", "id", MainWindowController.mainWindow.getPackageName()));
        Password = (EditText) ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
 				"password", "id", MainWindowController.mainWindow.getPackageName()));
        
        ButtonLogin = (Button) ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
  				"btn_login", "id", MainWindowController.mainWindow.getPackageName()));
        ButtoSignUp = (Button) ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
   				"btn_signup", "id", MainWindowController.mainWindow.getPackageName()));
        ButtonCancel = (Button) ReturnView.findViewById(MainWindowController.mainWindow.getResources().getIdentifier(
   				"btn_cancel", "id", MainWindowController.mainWindow.getPackageName()));
		
		return ReturnView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	// The title and the prompt are fixed English strings set here rather than taken from
    	// resources.
    	LoginTitle.setText("Veltabex Login");
    	LoginContent.setText("Enter Veltabex Login ID and Password:");
    	
    	ButtonLogin.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Encrypt the password
						try {
						    // Retrieve the public key
						    byte[] publicKey = LuminController.getInstance().credentialGetPublicKey();

						    // Print the key values (useful for debugging)
						    if (publicKey != null) {
								StringBuilder sb = new StringBuilder();
								for(byte b: publicKey)
								    sb.append(String.format("%02X ", b));
						    }
						    
						    // RSA with OAEP SHA-1 padding from the default provider. A missing
						    // algorithm raises NoSuchAlgorithmException, a GeneralSecurityException.
						    Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
						    PublicKey pubKey = DisplayUtils.parsePublicKey(publicKey);					    
							
							cipher.init(Cipher.ENCRYPT_MODE, pubKey);
							
						    // getBytes() uses the platform default charset, and an RSA-OAEP block
						    // limits how long the password can be; a password that is too long
						    // makes doFinal throw, and the catch below handles it.
						    byte[] encValue = cipher.doFinal(Password.getText().toString().getBytes());
						    // NO_WRAP produces a single Base64 line with no line breaks, so the
						    // stored value is one token.
						    String encryptedValue = Base64.encodeToString(encValue, Base64.NO_WRAP);
						    
						    // Save the credentials
						    LuminController.getInstance().credentialSetAction("veltabex.com", Login.getText().toString(), encryptedValue);
						} catch (GeneralSecurityException e) {
						    // The dialog stays open on a crypto failure.
						    return;
						}
				    	
				    	// Reached only after the credentials have been saved.
				    	hideKeyboard();
				    	VeltabexLoginDialog.this.dismiss();
					}
				});
    	
    	ButtoSignUp.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Opens the sign-up page in the app's web view before the dialog closes.
						MainWindowController.mainWindow.startWebView("https://www.veltabex.com/signup");
						
						hideKeyboard();
				    	VeltabexLoginDialog.this.dismiss();
					}
				});

    	ButtonCancel.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
				    	hideKeyboard();
				    	// Cancel also moves browsing off Veltabex, back to album sort and album view.
				    	VeltabexLoginDialog.this.dismiss();
				    	
						// Revert back to album view
						MainWindowController.mainWindow.browseViewController.setSortBy(DataStorageAndSorting.SortBy.kSortByAlbum);
						MainWindowController.mainWindow.browseViewController.loadViewMode("ALBUM_VIEW_MODE");
					}
				});
    }
    
    // Function to hide software keyboard
    private void hideKeyboard() {
    	try {
			// getActivity() returns null once the fragment is detached; the resulting exception,
			// like any other raised here, is swallowed so that hiding the keyboard never stops a
			// dismiss.
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			
			imm.hideSoftInputFromWindow(Login.getWindowToken(), 0);
			// The keyboard is hidden for both fields' window tokens because either field may hold
			// focus.
			imm.hideSoftInputFromWindow(Password.getWindowToken(), 0);
    	} catch (Exception e) {}
    }
}
