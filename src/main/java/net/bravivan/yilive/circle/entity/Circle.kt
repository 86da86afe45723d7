/*
 * Holds one circle's profile, location, category, membership flags and ratings, and passes part of
 * it between components as a Parcelable. The Parcel constructor must read values in exactly the
 * sequence that writeToParcel writes them. Fields outside that sequence, such as the coordinates,
 * scores, meters and several flags, come back with their declared defaults after a round trip.
 * CREATOR is the entry point Android uses to rebuild instances.
 */
package net.bravivan.yilive.circle.entity

import android.os.Parcel
import android.os.Parcelable

open class Circle() : Parcelable {

    var isAuthLive: Boolean = false

    var storeOnOff: Boolean = false

    var lng: Double = 0.0
    var lat: Double = 0.0

    var salecenterEnable: Boolean = false
    var addTime = ""
    var town = ""
    var county = ""
    var city = ""
    var townId = ""
    var countyId = ""
    var cityId = ""
    var description = ""
    var head = ""
    /**
     * Defaults of -1 for id, industryId and owner are what an instance holds until it is set or
     * read from a parcel.
     */
    var id = -1
    var visible: Boolean = false
    var industryId = -1
    var industryName = ""
    var name = ""
    var owner = -1
    var phone = ""
    var province = ""
    var streetaddress = ""

    var fans = 0
    var fansCount = 0
    var nickName = ""
    var coverImg = ""
    var birthday = ""
    var sex = ""
    var chatId = ""
    var businessCategoryName = ""
    var businessCategory = ""
    var presentation = ""

    var isfocus = false

    var joined = false
    var iscustomer = false
    var ismaster = false

    // Unset (zero) scores are reported as the full score
    var score_speed: Float = 0.0f
        get() = if (field == 0.0f) 5.0f else field

    var score_service: Float = 0.0f
        get() = if (field == 0.0f) 5.0f else field

    var score_quality: Float = 0.0f
        get() = if (field == 0.0f) 5.0f else field

    var score_logistics: Float = 0.0f
        get() = if (field == 0.0f) 5.0f else field

    /**
     * This can only be set from inside Circle; CircleAdapter turns it into a metre or kilometre
     * label for nearby lists.
     */
    var meters = 0
        private set

    var favorite: Boolean = false

    var openStatistics: Boolean = false

    /**
     * The order must mirror writeToParcel field for field: the location strings, then id and
     * industryId as ints, industryName, salecenterEnable as a byte, and so on. A mismatch shifts
     * every later read.
     */
    constructor(source: Parcel) : this() {
        town = source.readString()
        county = source.readString()
        city = source.readString()
        townId = source.readString()
        countyId = source.readString()
        cityId = source.readString()
        description = source.readString()
        head = source.readString()
        id = source.readInt()
        industryId = source.readInt()
        industryName = source.readString()
        // Booleans travel as a single byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        salecenterEnable = source.readByte() != 0.toByte()
        name = source.readString()
        phone = source.readString()
        province = source.readString()

        nickName = source.readString()
        fans = source.readInt()
        fansCount = source.readInt()
        coverImg = source.readString()
        joined = source.readByte() != 0.toByte()
        iscustomer = source.readByte() != 0.toByte()
        ismaster = source.readByte() != 0.toByte()

        businessCategoryName = source.readString()
        businessCategory = source.readString()
        presentation = source.readString()
    }

    /**
     * flags is ignored, and each boolean is written as one byte to match the reads in the Parcel
     * constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(town)
        dest.writeString(county)
        dest.writeString(city)
        dest.writeString(townId)
        dest.writeString(countyId)
        dest.writeString(cityId)
        dest.writeString(description)
        dest.writeString(head)
        dest.writeInt(id)
        dest.writeInt(industryId)
        dest.writeString(industryName)
        dest.writeByte((if (salecenterEnable) 1 else 0).toByte())
        dest.writeString(name)
        dest.writeString(phone)
        dest.writeString(province)

        dest.writeString(nickName)
        dest.writeInt(fans)
        dest.writeInt(fansCount)
        dest.writeString(coverImg)
        dest.writeByte((if (joined) 1 else 0).toByte())
        dest.writeByte((if (iscustomer) 1 else 0).toByte())
        dest.writeByte((if (ismaster) 1 else 0).toByte())
        dest.writeString(businessCategoryName)
        dest.writeString(businessCategory)
        dest.writeString(presentation)
    }

    /**
     * 0 declares no special contents, such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<Circle> = object : Parcelable.Creator<Circle> {
            override fun createFromParcel(source: Parcel): Circle {
                return Circle(source)
            }

            // This array form is required by Parcelable.Creator; its slots start null for the
            // framework to fill.
            override fun newArray(size: Int): Array<Circle?> {
                return arrayOfNulls(size)
            }
        }
    }
}
