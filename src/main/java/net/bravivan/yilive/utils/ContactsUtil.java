/*
 * Reads the device's contacts and their phone numbers on a background thread and delivers one list
 * to a subscriber on the Android main thread, optionally filtered by a keyword. The public
 * getContacts wraps the private worker in an Observable. A successful query emits one onNext with
 * the full or filtered list; a failure emits onError. Each phone number becomes its own
 * ClienteleCustomer, and numbers are de-duplicated across all contacts.
 */
package net.bravivan.yilive.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.yilive.clientele.model.ClienteleCustomer;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactsUtil {

    public static Subscription getContacts(final Context context, final String keyWord,
                                           Subscriber<ArrayList<ClienteleCustomer>> subscriber) {
        Observable<ArrayList<ClienteleCustomer>> observable = Observable.create(
                new Observable.OnSubscribe<ArrayList<ClienteleCustomer>>() {
                    @Override
                    public void call(Subscriber<? super ArrayList<ClienteleCustomer>> subscriber) {
                        subscriber.onStart();
                        try {
                            ArrayList<ClienteleCustomer> contacts = getContacts(context, keyWord);
                            subscriber.onNext(contacts);
                        } catch (Exception e) {
                            // Any failure inside the query, such as a missing READ_CONTACTS
                            // permission or a null cursor, is reported through onError rather than
                            // thrown.
                            subscriber.onError(e);
                        }
                        subscriber.onCompleted();
                    }
                });
        // subscribeOn(io) keeps the content-provider queries off the main thread, and
        // observeOn(mainThread) lets the subscriber update UI. The returned Subscription lets the
        // caller unsubscribe when its screen goes away.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    private static ArrayList<ClienteleCustomer> getContacts(Context context, String keyWord){
        ArrayList<ClienteleCustomer> contacts = new ArrayList<>();

        List<String> phoneList = new ArrayList<>();

        //得到ContentResolver对象
        ContentResolver cr = context.getContentResolver();
        //取得通讯录中所有联系人的光标
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,null,null,null);
        try {
        while(cursor.moveToNext()){
            //取得联系人ID
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // 在ContactId里取得联系人的电话，可能是多个。

            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " +contactId,
                    null, null);
            try {
            while(phones.moveToNext()){
                ClienteleCustomer contact = new ClienteleCustomer();

                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.
                        Phone.NUMBER)).replace(" ","");
                // phoneList spans all contacts. A number shared by two contacts is kept only for
                // the first one read, a contact with several numbers yields several entries with
                // the same id, and a contact with no numbers yields none.
                if(!phoneList.contains(phoneNumber)){
                    phoneList.add(phoneNumber);

                    contact.setId(contactId);
                    contact.setNickName(name);
                    contact.setCustomerPhone(phoneNumber);
                    contact.setChecked(false);
                    contact.setSelected(false);
                    contacts.add(contact);
                }
            }
            } finally {
            phones.close();
            }
        }
        } finally {
        cursor.close();
        }
        ArrayList<ClienteleCustomer> resultList = new ArrayList<>();
        // A null or empty keyword returns every entry. Otherwise an entry is kept when its name or
        // phone contains the keyword as a case-sensitive substring; for example, "138" keeps any
        // number containing 138.
        if (!TextUtils.isEmpty(keyWord)){
            for(ClienteleCustomer clienteleCustomer : contacts){
                if ((clienteleCustomer.getNickName() != null && clienteleCustomer.getNickName().contains(keyWord)) ||
                        clienteleCustomer.getCustomerPhone().contains(keyWord)){
                    resultList.add(clienteleCustomer);
                }
            }
            return resultList;
        }else {
            return contacts;
        }

    }
}
