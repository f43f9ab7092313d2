/*
 * An IBinder whose methods all do nothing. Lookups and the descriptor return null, liveness
 * checks, unlinkToDeath and transact return false, and dump, death links and shell commands are
 * ignored, so a subclass gets a binder-typed object without any real IPC behind it.
 */
package ctrip.android.pay.foundation.binder

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.ResultReceiver
import android.os.ShellCallback
import java.io.FileDescriptor

abstract class TransferableObject : IBinder {

    override fun queryLocalInterface(descriptor: String): IInterface? {
        return null
    }

    override fun getInterfaceDescriptor(): String? {
        return null
    }

    override fun pingBinder(): Boolean {
        return false
    }

    override fun isBinderAlive(): Boolean {
        return false
    }


    /**
     * No recipient is ever stored by linkToDeath, so there is nothing to unlink and false is
     * returned.
     */
    override fun unlinkToDeath(recipient: IBinder.DeathRecipient, flags: Int): Boolean {
        return false
    }

    override fun dump(fd: FileDescriptor, args: Array<out String>?) {

    }

    override fun dumpAsync(fd: FileDescriptor, args: Array<out String>?) {

    }

    override fun linkToDeath(recipient: IBinder.DeathRecipient, flags: Int) {

    }

    override fun shellCommand(
        `in`: FileDescriptor?, out: FileDescriptor?, err: FileDescriptor?, args: Array<out String>?,
        shellCallback: ShellCallback?, resultReceiver: ResultReceiver?
    ) {

    }

    /**
     * Returning false reports every transaction as not handled, so no code is dispatched and reply
     * is left untouched.
     */
    override fun transact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        return false
    }

}
