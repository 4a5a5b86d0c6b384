/*
 * Runs the screen that creates or edits one emergency contact and sends it to the server. The form
 * is filled in one of three ways: from a contact picked in the system address book, from the
 * cached Session contact whose id equals contactID when updateAction is set, or by hand. Group ids
 * in ids and the country prefix come back from dialog fragments through groupsPickedUp and
 * phoneCodePickedUp. saveContact builds an EmergencyContactsSendJson from whichever views are
 * visible and validates it. A phone number must then be confirmed in showPhonePrompt.
 * saveUpdateContact creates or updates the contact, reloads Session contacts and finishes on
 * success.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.CountryCacheManager;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.CountryCodesListFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.GroupListFragment;
import com.mm.neopanicguard.neopg.objects.Contact;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsSendJson;
import com.mm.neopanicguard.neopg.objects.OneContactResponse;
import com.mm.neopanicguard.neopg.objects.OneGroupResponse;
import com.mm.neopanicguard.neopg.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddContactActivity extends BaseActivity
        implements GroupListFragment.OnGroupsChecked, CountryCodesListFragment.OnCodeChecked {

  /**
   * Request code for the contacts picker; onActivityResult compares against it before parsing the
   * picked contact.
   */
  public static final int FROM_ADDRESS_BOOK = 100;
  /**
   * Request code for an image pick; on RESULT_OK, onActivityResult turns the returned URI into a
   * file path, base64-encodes it and shows it as the avatar.
   */
  private static int ACTIVITY_RESULT_SELECT_PHOTO = 111;
  /**
   * When true, ifUpdateInitViews fills the form from the cached contact and saveUpdateContact
   * calls updateContact instead of createContact.
   */
  boolean updateAction = false;
  int groupNameId1 = -1;
  /**
   * Selected group ids, shared by ifUpdateInitViews (appends), groupsPickedUp (replaces),
   * showGroupsDialog (preselection) and saveContact (filtered against Session groups).
   */
  ArrayList<String> ids = new ArrayList<>();
  /**
   * Set once a picked contact returns; it hides the country code view and changes how saveContact
   * composes the mobile number.
   */
  boolean isFromAddressBook = false;
  String messageString = null;
  /**
   * The cached contact being edited; stays null for a new contact, and its id is copied into the
   * request when present.
   */
  OneContactResponse contactResponseXML = null;
  Contact contact = new Contact();
  String contactID;
  ArrayAdapter<String> phoneAdapter;
  ArrayAdapter<String> emailsAdapter;
  OneGroupResponse groupResponseXML;
  ArrayList<String> listPhones;
  ArrayList<String> emailsList;
  /**
   * Base64 avatar sent with every save; it stays empty unless an image pick succeeded.
   */
  String base64String = "";
  Button fromAddressBook;
  Spinner phoneSpiner;
  Spinner emailSpiner;
  TextView countryCodes;
  TextView firsNameTextView;
  TextView lastNameTextView;
  EditText phoneEditText;
  EditText emailEditText;
  ImageView contactAvatar;
  Button eraseButton;
  EditText addGroupsEditText;

  @Override
  protected void onPause() {
    super.onPause();
    // Hidden while paused; onResume shows it again only for contacts not taken from the address
    // book.
    countryCodes.setVisibility(View.GONE);
  }

  @Override
  protected void onResume() {
    super.onResume();
    countryCodes.setVisibility(isFromAddressBook ? View.GONE : View.VISIBLE);
  }

  /**
   * Opens the system contact picker; the chosen contact arrives in onActivityResult under
   * FROM_ADDRESS_BOOK.
   */
  void getFromAddressBook() {

    if (eraseButton.getVisibility() == View.GONE) {
      eraseButton.setVisibility(View.GONE);
      fromAddressBook.setVisibility(View.GONE);
    }

    Intent contactPickerIntent = new Intent(
            Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    startActivityForResult(contactPickerIntent, FROM_ADDRESS_BOOK);
  }

  void hideActionBar() {
    getSupportActionBar().hide();
  }

  /**
   * Keeps the country prefix hidden for address-book contacts, whose numbers go through a
   * different branch in saveContact.
   */
  void showOrHideCountryCodeSpinner() {
    if (isFromAddressBook) {
      countryCodes.setVisibility(View.GONE);
    } else {
      countryCodes.setVisibility(View.VISIBLE);
    }

    fromAddressBook.setVisibility(View.VISIBLE);
  }

  /**
   * Splits a stored phone into prefix and local part. With "44" in the code list, "447700123"
   * shows "44" and "7700123". Codes are tried in array order and the first prefix match wins. A
   * number starting with "0", or one matching no code, keeps the whole number and gets the default
   * prefix. The fallback branches read contactResponseXML.phone, so that field must be set; the
   * only caller here passes that same value.
   */
  void setDefaultCountryCode(String phone) {
    if (phone.indexOf("0") == 0) {
      countryCodes.setText(CountryCacheManager.INSTANCE.getDefaultCountryPrefix());
      phoneEditText.setText(contactResponseXML.phone);
      return;
    }
    String[] countryCodes = CountryCacheManager.INSTANCE.getCountryCodes();
    // Without cached codes, execution falls through to the default prefix below.
    if (countryCodes != null) {
      List<String> codes = Arrays.asList(countryCodes);
      for (String code : codes) {
        if (phone.indexOf(code) == 0) {
          this.countryCodes.setText(code);

          phoneEditText.setText(phone.substring(code.length()));
          return;
        }
      }
    }

    this.countryCodes.setText(CountryCacheManager.INSTANCE.getDefaultCountryPrefix());
    phoneEditText.setText(contactResponseXML.phone);
  }

  /**
   * Clears the form only while the erase button is showing. It restores the address-book button
   * and hides both spinners. isFromAddressBook, ids and the avatar are left as they were.
   */
  void eraseActivity() {
    if (eraseButton.getVisibility() == View.VISIBLE) {
      eraseButton.setVisibility(View.GONE);
      fromAddressBook.setVisibility(View.VISIBLE);
      phoneSpiner.setVisibility(View.GONE);
      emailSpiner.setVisibility(View.GONE);
      lastNameTextView.setText("");
      firsNameTextView.setText("");
      phoneEditText.setText("");
      emailEditText.setText("");
    }
  }

  /**
   * The code chosen in this dialog is delivered back through phoneCodePickedUp.
   */
  void setUpCountryCodes() {
    CountryCodesListFragment f = CountryCodesListFragment.newInstance();
    f.show(getSupportFragmentManager(), "");
  }

  /**
   * In update mode it finds the cached contact by id; the loop keeps the last match. It then
   * splits the name at the first space and restores the phone split. Group names are rebuilt by
   * matching each Session group id, ignoring case, against the contact's group ids. In create mode
   * it preselects groupResponseXML if one was supplied. Either way ids is appended to, not
   * cleared, so a second call adds repeats.
   */
  void ifUpdateInitViews() {

    if (updateAction) {
      for (int i = 0; i < Session.emergencyContactsResponseJson.contacts.length; i++) {
        if (Session.emergencyContactsResponseJson.contacts[i].id.equals(contactID)) {

          contactResponseXML = Session.emergencyContactsResponseJson.contacts[i];
        }
      }
      // If the contact is no longer in the Session cache, every field stays blank.
      if (contactResponseXML == null) {
        return;
      }

      // The name splits at the first space: "Anna Maria Lee" gives first "Anna" and last "Maria
      // Lee"; a one-word name leaves the last name untouched.
      if (contactResponseXML.name.contains(" ")) {
        firsNameTextView.setText(contactResponseXML.name.substring(0, contactResponseXML.name.indexOf(" ")).trim());
      } else {
        firsNameTextView.setText(contactResponseXML.name.trim());
      }

      if (contactResponseXML.name.contains(" ")) {
        lastNameTextView.setText(contactResponseXML.name.substring(contactResponseXML.name.indexOf(" ")).trim());
      }

      setDefaultCountryCode(contactResponseXML.phone);

      emailEditText.setText(contactResponseXML.email);

      String group = "";

      for (int i = 0; i < Session.emergencyGroupsResponseJson.groups.length; i++) {

        for (int j = 0; j < contactResponseXML.groups.size(); j++) {
          // Groups with a null name are skipped, so they appear neither in the text nor in ids.
          if (Session.emergencyGroupsResponseJson.groups[i].name != null &&
                  Session.emergencyGroupsResponseJson.groups[i].id.equalsIgnoreCase(contactResponseXML.groups.get(j))
                  ) {
            group = group + Session.emergencyGroupsResponseJson.groups[i].name + "; ";
            ids.add(Session.emergencyGroupsResponseJson.groups[i].id);
          }
        }
      }

      addGroupsEditText.setText(group);
    } else {

      String group = "";
      if (groupResponseXML != null) {
        group = groupResponseXML.name;
        ids.add(groupResponseXML.id);
      }

      addGroupsEditText.setText(group);
      // New contacts start with the default prefix, which saveContact requires to be non-empty
      // before sending.
      countryCodes.setText(CountryCacheManager.INSTANCE.getDefaultCountryPrefix());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Reloads country data so later calls to getCountryCodes and getDefaultCountryPrefix reflect
    // this context.
    CountryCacheManager.INSTANCE.reloadCountryInformation(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Reads the picked contact's display name, _ID and HAS_PHONE_NUMBER from its URI, then loads the
   * photo, emails and phones. If the cursor is null or empty it returns a fresh Contact with that
   * class's default fields. If the _ID column is absent, emails and phones come back null. Photo
   * failures are logged and do not stop parsing.
   */
  private Contact parseData(Intent data) {
    Contact mContact = new Contact();

    Uri contactUri = data.getData();
    Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
    if (cursor == null || !cursor.moveToFirst()) {
      if (cursor != null) {
        cursor.close();
      }
      return mContact;
    }

    String id = null;
    String hasPhoneNumber = null;

    int displayNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
    if (displayNameColumn != -1) {
      mContact.name = cursor.getString(displayNameColumn);
    }

    int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
    if (idColumn != -1) {
      id = cursor.getString(idColumn);
    }

    int phoneNumberColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
    if (phoneNumberColumn != -1) {
      hasPhoneNumber = cursor.getString(phoneNumberColumn);
    }
    // Closed before the photo, email and phone lookups, which open cursors of their own.
    cursor.close();

    try {
      retrieveContactPhoto(contactUri);
    } catch (Exception ex) {
      Log.e("PANIC_GUARD", "NO PHOTO");
    }

    String[] emails = populateEmails(id);
    String[] phones = populatePhone(id, hasPhoneNumber);

    mContact.emails = emails;
    mContact.phones = phones;

    return mContact;
  }

  /**
   * Re-queries the _ID, opens the contact's photo stream from the contacts content URI plus that
   * id, and decodes it into the avatar view. An IOException is printed here. Any other exception,
   * such as one from Long.valueOf, reaches the catch in parseData.
   */
  private void retrieveContactPhoto(Uri contactUri) {
    String contactId = null;
    Cursor cursor =
            getContentResolver()
                    .query(
                            contactUri,
                            new String[]{ContactsContract.Contacts._ID},
                            null,
                            null,
                            null);

    if (cursor.moveToFirst()) {
      int idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
      contactId = cursor.getString(idIndex);
    }
    cursor.close();

    InputStream photoDataStream;
    try {
      photoDataStream =
              ContactsContract.Contacts.openContactPhotoInputStream(
                      getContentResolver(),
                      ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                              Long.valueOf(contactId)));

      if (photoDataStream != null) {
        Bitmap photo = BitmapFactory.decodeStream(photoDataStream);

        contactAvatar.setImageBitmap(photo);
      }

      photoDataStream.close();


    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns null for a null id. Otherwise it returns one cleaned address per Email row of that
   * contact, or an empty array when there are none. The same list is also kept in emailsList.
   */
  private String[] populateEmails(String id) {
    if (id == null) {
      return null;
    }
    emailsList = new ArrayList<>();
    Cursor emailCursor = getContentResolver().query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            new String[]{ContactsContract.CommonDataKinds.Email.DATA,
                    ContactsContract.CommonDataKinds.Email.DATA2
            },
            ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
            new String[]{id},
            null);

    if (emailCursor != null && emailCursor.getCount() != 0) {
      emailCursor.moveToFirst();
      int emailColumn = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
      if (emailColumn != -1) {
        do {
          String address =
                  emailCursor.getString(emailColumn);
          emailsList.add(cleanEmail(address));
        } while (emailCursor.moveToNext());
      }
    }

    if (emailCursor != null) {
      emailCursor.close();
    }

    return emailsList.toArray(new String[emailsList.size()]);
  }

  /**
   * Returns null for a null id, and an empty array unless the has-phone flag parses to 1. Each row
   * becomes the number with '+' removed plus a localized type label, so a mobile "+15551234" turns
   * into "15551234" followed by the mobile string. Rows whose type is not in the switch are
   * dropped. The flag and type strings must be numeric, or parseInt throws.
   */
  private String[] populatePhone(String contactId, String hasPhone) {
    if (contactId == null) {
      return null;
    }

    listPhones = new ArrayList<>();

    if (hasPhone != null && Integer.parseInt(hasPhone) == 1) {

      Cursor mCursor = getContentResolver()
              .query(
                      ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                      new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                              ContactsContract.CommonDataKinds.Phone.TYPE},
                      ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                      new String[]{contactId}, null);

      if (mCursor != null && mCursor.getCount() != 0) {
        mCursor.moveToFirst();

        int phoneContactIndex = mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int phoneTypeIndex = mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);

        if (phoneContactIndex != -1 && phoneTypeIndex != -1) {
          do {
            // Removing '+' means the spinner text carries no plus; saveContact later passes the
            // selected entry through Utils.clearPhone.
            String contactNumber = mCursor.getString(phoneContactIndex).replace("+", "");
            int phoneType = Integer.parseInt(mCursor.getString(phoneTypeIndex));

            switch (phoneType) {
              case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
                listPhones.add(contactNumber + getString(R.string.assistant));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                listPhones.add(contactNumber + getString(R.string.callbalk));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
                listPhones.add(contactNumber + getString(R.string.car));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                listPhones.add(contactNumber + getString(R.string.company_name));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                listPhones.add(contactNumber + getString(R.string.fax_home));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                listPhones.add(contactNumber + getString(R.string.fax_work));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                listPhones.add(contactNumber + getString(R.string.home));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
                listPhones.add(contactNumber + getString(R.string.isdn));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                listPhones.add(contactNumber + getString(R.string.main));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
                listPhones.add(contactNumber + getString(R.string.mms));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                listPhones.add(contactNumber + getString(R.string.mobile));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                listPhones.add(contactNumber + getString(R.string.other));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                listPhones.add(contactNumber + getString(R.string.other_fax));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                listPhones.add(contactNumber + getString(R.string.pager));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
                listPhones.add(contactNumber + getString(R.string.radio));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
                listPhones.add(contactNumber + getString(R.string.telex));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
                listPhones.add(contactNumber + getString(R.string.tty_ttd));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                listPhones.add(contactNumber + getString(R.string.work));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                listPhones.add(contactNumber + getString(R.string.work_mobile));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                listPhones.add(contactNumber + getString(R.string.work_pager));
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                listPhones.add(contactNumber + getString(R.string.custom));
                break;
            }
          } while (mCursor.moveToNext());

        }

      }

      if (mCursor != null) {
        mCursor.close();
      }
    }

    return listPhones.toArray(new String[listPhones.size()]);
  }

  private String cleanEmail(String email) {
    if (email.contains("<")) {
      return email.substring(email.indexOf("<") + 1, email.indexOf(">"));
    }

    return email;
  }

  /**
   * The image branch runs inside a try, and any failure there shows the incorrect-file dialog. The
   * address-book branch does not depend on that try. For emails and phones it shows a spinner when
   * there is more than one entry, fills the text field when there is exactly one, and leaves the
   * field empty and visible when there are none.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    try {
      if (requestCode == ACTIVITY_RESULT_SELECT_PHOTO && Activity.RESULT_OK == resultCode) {
        Uri uri = data.getData();
        String path = Utils.getRealPathFromURI(uri, getApplicationContext());

        base64String = Utils.ConvertImageToBase64(path);
        Drawable yourDrawable = Drawable.createFromPath(path);
        contactAvatar.setImageDrawable(yourDrawable);
      }

    } catch (Exception ex) {
      showErrorDialog(getString(R.string.incorrect_file));
    }

    if (requestCode == FROM_ADDRESS_BOOK && Activity.RESULT_OK == resultCode) {
      // Set before showOrHideCountryCodeSpinner so the prefix view is hidden for this contact.
      isFromAddressBook = true;
      showOrHideCountryCodeSpinner();

      contact = parseData(data);
      // Same first-space split as ifUpdateInitViews; this needs parseData to have produced a
      // non-null name.
      if (contact.name.contains(" ")) {
        String fName = contact.name.substring(0, contact.name.indexOf(" ")).trim();
        firsNameTextView.setText(fName);
        String sName = contact.name.substring(contact.name.indexOf(" ")).trim();
        lastNameTextView.setText(sName);
      } else {
        String fName = contact.name.trim();
        firsNameTextView.setText(fName);
      }

      // Null arrays from parseData (no _ID column) would fail here, since length is read directly.
      if (contact.emails.length > 1) {
        emailSpiner.setVisibility(View.VISIBLE);
        emailsAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_list_item, contact.emails);
        emailSpiner.setAdapter(emailsAdapter);
        emailSpiner.setVisibility(View.VISIBLE);
        emailEditText.setVisibility(View.GONE);
      } else if (contact.emails.length == 1) {
        emailEditText.setText(contact.emails[0]);

        emailSpiner.setVisibility(View.GONE);
        emailEditText.setVisibility(View.VISIBLE);
      } else {
        emailSpiner.setVisibility(View.GONE);
        emailEditText.setVisibility(View.VISIBLE);
      }

      if (contact.phones.length > 1) {
        phoneSpiner.setVisibility(View.VISIBLE);
        phoneAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_list_item, contact.phones);
        phoneSpiner.setAdapter(phoneAdapter);
        phoneEditText.setVisibility(View.GONE);
      } else if (contact.phones.length == 1) {

        phoneEditText.setText(contact.phones[0]);

        phoneSpiner.setVisibility(View.GONE);
        phoneEditText.setVisibility(View.VISIBLE);
      } else {
        phoneSpiner.setVisibility(View.GONE);
        phoneEditText.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Starting state: no spinners and no erase button until a picked contact supplies several
   * values.
   */
  void initViews() {
    phoneSpiner.setVisibility(View.GONE);
    emailSpiner.setVisibility(View.GONE);
    eraseButton.setVisibility(View.GONE);
  }

  void replaceAvatar() {

  }

  /**
   * Builds the request from whatever views are visible; for email and for phone, a visible spinner
   * overrides the text field because it is read later. A typed phone goes through
   * Utils.clearPhone, and a leading 0 is dropped when more characters follow, so "0612" becomes
   * "612". The prefix is then added: the code text for new typed contacts, the code text if
   * visible for picked or updated ones, else the default prefix. Spinner phones get no prefix.
   */
  void saveContact() {

    EmergencyContactsSendJson userXml = new EmergencyContactsSendJson();

    // The parts are joined with one space even when the last name is empty, giving a trailing
    // space.
    userXml.name = firsNameTextView.getText() + " " + lastNameTextView.getText();

    if (emailEditText.getVisibility() == View.VISIBLE) {
      userXml.email = emailEditText.getText().toString();
    }

    if (emailSpiner.getVisibility() == View.VISIBLE) {
      userXml.email = ((TextView) emailSpiner.getSelectedView()).getText().toString();
    }

    if (phoneEditText.getVisibility() == View.VISIBLE) {
      String mobile = Utils.clearPhone(phoneEditText.getText().toString());
      if (mobile.indexOf("0") == 0 && mobile.length() > 1) {
        mobile = mobile.substring(1);
      }

      if (!isFromAddressBook && !updateAction) {
        userXml.mobile = countryCodes.getText().toString() + mobile;
      } else {

        if (countryCodes.getVisibility() == View.VISIBLE) {
          userXml.mobile = countryCodes.getText().toString() + mobile;
          userXml.mobile_country_code = countryCodes.getText().toString();
        } else {
          userXml.mobile = CountryCacheManager.INSTANCE.getDefaultCountryPrefix() + mobile;
        }
      }
    }

    if (phoneSpiner.getVisibility() == View.VISIBLE) {
      userXml.mobile = Utils.clearPhone(((TextView) phoneSpiner.getSelectedView()).getText().toString());
    }

    // The country code field is sent whenever the prefix view is visible, independently of which
    // phone branch ran.
    if (countryCodes.getVisibility() == View.VISIBLE) {
      userXml.mobile_country_code = countryCodes.getText().toString();
    }

    // Set groups
    for (int i = 0; i < Session.emergencyGroupsResponseJson.groups.length; i++) {
      // Only ids still present in the Session group list are sent, in Session order, so stale or
      // repeated ids drop out.
      if (ids.indexOf(Session.emergencyGroupsResponseJson.groups[i].id) != -1) {
        userXml.groups.add(Session.emergencyGroupsResponseJson.groups[i].id);
      }
    }

    if (contactResponseXML != null) {
      if (contactResponseXML.id != null) {
        userXml.id = contactResponseXML.id;
      }
    }

    userXml.avatar = base64String;
    // Checks run in order: first name, then phone or email pattern, then at least one group, then
    // the country code for new typed contacts, then network. The first failure shows its dialog
    // and stops.
    if (firsNameTextView.getText().toString().trim().equals("")) {
      showErrorDialog(getString(R.string.enter_valid_data));
      return;
    }

    // check valid values
    boolean isPhone = Patterns.PHONE.matcher(userXml.mobile).matches();
    boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(userXml.email).matches();
    if (!isPhone && !isEmail) {
      showErrorDialog(getString(R.string.error_invalid_phone_email));
      return;
    }

    // is groups checked
    if (userXml.groups.size() == 0) {
      showErrorDialog(getString(R.string.select_group_error));
      return;
    }

    // is country code selected
    if (!isFromAddressBook && !updateAction) {
      String code = countryCodes.getText().toString();
      if (code == null || code.length() == 0) {
        showErrorDialog(getString(R.string.choose_county_code));
        return;
      }
    }

    if (!isNetworkAvailable()) {
      return;
    }

    // A valid phone always goes through the confirmation prompt. Only an email-only contact is
    // saved directly here.
    if (isPhone) {
      showPhonePrompt(userXml);
      return;
    } else {
      showProgressDialog();
      saveUpdateContact(userXml);
    }
  }

  /**
   * Calls the API on the current thread. A non-success reply shows its flattened error. On success
   * the full contact list is fetched again into Session, and checkResult decides whether to close
   * the screen based on that fetch. Any exception hides the progress dialog and reports a lost
   * connection.
   */
  void saveUpdateContact(EmergencyContactsSendJson userXml) {
    try {
      DefaultJsonResponse defaultJsonResponse;
      if (updateAction) {
        defaultJsonResponse = apiAction.updateContact(userXml.multiValueMap(), userXml.id);
      } else {
        defaultJsonResponse = apiAction.createContact(userXml.multiValueMap());
      }

      if (!defaultJsonResponse.isSuccess()) {
        Utils.showErrorDialog(AddContactActivity.this, defaultJsonResponse.flatError());
        hideProgressDialog();
      } else {
        Session.emergencyContactsResponseJson = apiAction.getAllContacts();

        checkResult(Session.emergencyContactsResponseJson);
      }

    } catch (Exception e) {
      hideProgressDialog();
      Utils.showErrorDialog(
              AddContactActivity.this, getString(R.string.lost_data_connection));
    }
  }

  /**
   * Closes the screen only when the refreshed contact list reports success; otherwise its message
   * is shown and the form stays open.
   */
  void checkResult(DefaultJsonResponse defaultJsonResponse) {
    hideProgressDialog();

    if (defaultJsonResponse.isSuccess()) {
      finish();
    } else {
      Utils.showErrorDialog(this, defaultJsonResponse.message);
    }
  }

  // ======================================================================================
  // GROUPS DIALOG
  // ======================================================================================

  void showGroupsDialog() {

    // Passing the current ids lets the dialog open with the existing selection checked.
    GroupListFragment f = GroupListFragment.newInstance(ids);
    f.show(getSupportFragmentManager(), "");

  }

  // ======================================================================================
  // END GROUPS DIALOG
  // ======================================================================================
  @Override
  public void groupsPickedUp(ArrayList<String> ids) {

    // Keeps a copy of the list. The display text follows Session group order, and ids unknown to
    // Session add nothing.
    this.ids = new ArrayList<String>(ids);

    String res = "";
    for (int i = 0; i < Session.emergencyGroupsResponseJson.groups.length; i++) {
      if (ids.indexOf(Session.emergencyGroupsResponseJson.groups[i].id) != -1) {
        res = res + Session.emergencyGroupsResponseJson.groups[i].name + "; ";
      }
    }

    addGroupsEditText.setText(res);
  }

  @Override
  protected void onStart() {
    super.onStart();

    onCrash();
  }

  @Override
  public void phoneCodePickedUp(String code) {
    // Overwrites the prefix text that saveContact later reads for the mobile number and the
    // country code.
    countryCodes.setText(code);
  }

  /**
   * Shows the composed mobile number in an editable field before sending. On confirm, text failing
   * the phone pattern shows an error and nothing is sent. Valid text replaces mobile, while
   * mobile_country_code keeps the value set in saveContact. The progress dialog is shown only on
   * this path.
   */
  private void showPhonePrompt(final EmergencyContactsSendJson userXml) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.phone_validation_prompt);
    View view = LayoutInflater.from(this).inflate(R.layout.phone_prompt_edit, null);
    final EditText phone = (EditText) view.findViewById(R.id.phone_edit);
    phone.setText(userXml.mobile);
    builder.setView(view);
    builder.setPositiveButton(
            R.string.bluetooth_confirm,
            (DialogInterface dialog, int which) -> {
              boolean isPhone = Patterns.PHONE.matcher(phone.getText().toString()).matches();
              if (!isPhone) {
                showErrorDialog(getString(R.string.error_invalid_phone));
              } else {
                userXml.mobile = phone.getText().toString();
                showProgressDialog();
                saveUpdateContact(userXml);
              }
            });
    builder.show();
  }
}
