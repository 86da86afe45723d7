/*
 * Holds one industry entry and passes it between components as a Parcelable that is rebuilt
 * through CREATOR.
 */
package net.bravivan.yilive.circle.entity

import android.os.Parcel
import android.os.Parcelable

open class Industry() : Parcelable {

    var addr = -1
    var addTime = ""
    /**
     * The -1 defaults for id, index and addr remain until they are assigned or read from a parcel.
     */
    var id = -1
    var index = -1
    var name = ""

    /**
     * The read order addTime, id, index, name, addr must match writeToParcel exactly, or values
     * land in the wrong fields.
     */
    constructor(source: Parcel) : this() {
        addTime = source.readString()
        id = source.readInt()
        index = source.readInt()
        name = source.readString()
        addr = source.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(addTime)
        dest.writeInt(id)
        dest.writeInt(index)
        dest.writeString(name)
        dest.writeInt(addr)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Industry> = object : Parcelable.Creator<Industry> {

            override fun createFromParcel(source: Parcel): Industry {
                return Industry(source)
            }

            override fun newArray(size: Int): Array<Industry?> {
                return arrayOfNulls(size)
            }
        }
    }

}
