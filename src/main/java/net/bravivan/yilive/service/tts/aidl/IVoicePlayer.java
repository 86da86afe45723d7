package net.bravivan.yilive.service.tts.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the voice (TTS) service: speaks a text. Written the way the AIDL tool
 * would generate it for {@code void play(String text)}.
 */
public interface IVoicePlayer extends IInterface {

    void play(String text) throws RemoteException;

    /**
     * Service side: unpacks a play call from the binder transaction.
     */
    abstract class Stub extends Binder implements IVoicePlayer {

        private static final String DESCRIPTOR = "net.bravivan.yilive.service.tts.aidl.IVoicePlayer";
        static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_play) {
                data.enforceInterface(DESCRIPTOR);
                play(data.readString());
                reply.writeNoException();
                return true;
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
