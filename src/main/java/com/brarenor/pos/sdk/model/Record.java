/*
 * Holds eleven plain values (seven strings, three ints and one long) behind getter and setter
 * pairs, and passes them between Android components as a Parcelable. writeToParcel flattens the
 * fields in a fixed order. CREATOR rebuilds an instance through the protected Parcel constructor,
 * which reads them back in that same order. toString renders every field on one line.
 */
package com.brarenor.pos.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Record implements Parcelable{
        /**
         * Every field starts as null or zero after the no-argument constructor and changes only
         * through its setter or through unparcelling. No setter validates or normalises its
         * argument.
         */
        private String bin;
        private int binLen;
        private String cardBrand;
        private int cardLen;
        private String cardName;
        private String creditFlag;
        private String insCode;
        private String insName;
        private String issrArea;
        private int priorityLevel;
        private long recUpdateTm;

        public String getBin() {
            return bin;
        }

        public void setBin(String bin) {
            this.bin = bin;
        }

        public int getBinLen() {
            return binLen;
        }

        public void setBinLen(int binLen) {
            this.binLen = binLen;
        }

        public String getCardBrand() {
            return cardBrand;
        }

        public void setCardBrand(String cardBrand) {
            this.cardBrand = cardBrand;
        }

        public int getCardLen() {
            return cardLen;
        }

        public void setCardLen(int cardLen) {
            this.cardLen = cardLen;
        }

        public String getCardName() {
            return cardName;
        }

        public void setCardName(String cardName) {
            this.cardName = cardName;
        }

        public String getCreditFlag() {
            return creditFlag;
        }

        public void setCreditFlag(String creditFlag) {
            this.creditFlag = creditFlag;
        }

        public String getInsCode() {
            return insCode;
        }

        public void setInsCode(String insCode) {
            this.insCode = insCode;
        }

        public String getInsName() {
            return insName;
        }

        public void setInsName(String insName) {
            this.insName = insName;
        }

        public String getIssrArea() {
            return issrArea;
        }

        public void setIssrArea(String issrArea) {
            this.issrArea = issrArea;
        }

        public int getPriorityLevel() {
            return priorityLevel;
        }

        public void setPriorityLevel(int priorityLevel) {
            this.priorityLevel = priorityLevel;
        }

        public long getRecUpdateTm() {
            return recUpdateTm;
        }

        public void setRecUpdateTm(long recUpdateTm) {
            this.recUpdateTm = recUpdateTm;
        }

        @Override
        public int describeContents() {
            // Returns 0 because none of the fields is a file descriptor, and that is the only flag
            // this value reports.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel stores values by position, not by name, so this order is the format: String,
            // int, String, int, five Strings, int, long. The Parcel constructor must read the same
            // types in the same order. Inserting or reordering a field in one place but not the
            // other shifts every later read.
            dest.writeString(this.bin);
            dest.writeInt(this.binLen);
            dest.writeString(this.cardBrand);
            dest.writeInt(this.cardLen);
            dest.writeString(this.cardName);
            dest.writeString(this.creditFlag);
            dest.writeString(this.insCode);
            dest.writeString(this.insName);
            dest.writeString(this.issrArea);
            dest.writeInt(this.priorityLevel);
            dest.writeLong(this.recUpdateTm);
        }

        /**
         * No-argument constructor for building a record through its setters; strings stay null and
         * numbers stay zero until they are set.
         */
        public Record() {
        }

        /**
         * Rebuilds a record from a Parcel positioned at data written by writeToParcel. A null
         * string written there comes back as null, and an empty one comes back empty.
         */
        protected Record(Parcel in) {
            this.bin = in.readString();
            this.binLen = in.readInt();
            this.cardBrand = in.readString();
            this.cardLen = in.readInt();
            this.cardName = in.readString();
            this.creditFlag = in.readString();
            this.insCode = in.readString();
            this.insName = in.readString();
            this.issrArea = in.readString();
            this.priorityLevel = in.readInt();
            this.recUpdateTm = in.readLong();
        }

        /**
         * Android finds this field by the name CREATOR when it unparcels a Record, so it must keep
         * that exact name and stay public and static. newArray only allocates an empty array of
         * the requested size.
         */
        public static final Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {
            @Override
            public Record createFromParcel(Parcel source) {
                return new Record(source);
            }

            @Override
            public Record[] newArray(int size) {
                return new Record[size];
            }
        };

    @Override
    public String toString() {
        // A null string field prints as the word null between the quotes, for example bin='null',
        // so the output cannot tell a null bin from the text null.
        return "Record{" +
                "bin='" + bin + '\'' +
                ", binLen=" + binLen +
                ", cardBrand='" + cardBrand + '\'' +
                ", cardLen=" + cardLen +
                ", cardName='" + cardName + '\'' +
                ", creditFlag='" + creditFlag + '\'' +
                ", insCode='" + insCode + '\'' +
                ", insName='" + insName + '\'' +
                ", issrArea='" + issrArea + '\'' +
                ", priorityLevel=" + priorityLevel +
                ", recUpdateTm=" + recUpdateTm +
                '}';
    }
}
