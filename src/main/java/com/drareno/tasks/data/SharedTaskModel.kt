/*
 * Lets a tag and title pair travel in an Android Parcel; writeToParcel and the CREATOR field must
 * handle the two strings in the same order.
 */
package com.drareno.tasks.data

import android.os.Parcel
import android.os.Parcelable

class SharedTaskModel(val tag: String, val title: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tag)
        dest.writeString(title)
    }

    class Creator : Parcelable.Creator<SharedTaskModel> {

        override fun createFromParcel(source: Parcel): SharedTaskModel {
            // Tag is read first, then title, mirroring writeToParcel; a null string in the parcel
            // throws here through !!.
            return SharedTaskModel(source.readString()!!, source.readString()!!)
        }

        override fun newArray(size: Int): Array<SharedTaskModel?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SharedTaskModel> = Creator()
    }

}
