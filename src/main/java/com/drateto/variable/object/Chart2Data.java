/*
 * Carries one chart series as parallel lists (values, labels, dates, colors and more) with min and
 * max points, and passes it between components as a Parcelable. writeToParcel writes the scalar
 * fields and then each list in one fixed order, putting an int before each list that is its size
 * or -1 for null. The Parcel constructor reads that same order back, and CREATOR hands that
 * constructor to the framework. Both sides must change together: adding, dropping or reordering a
 * field on only one side shifts every later read.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Chart2Data implements Parcelable {

    public String label;
    public boolean enabled;
    /**
     * Parceled as its own int and never checked against any list's size.
     */
    public int count;
    public ArrayList<Double> values;
    public ArrayList<String> names;
    public ArrayList<String> dates;
    public ArrayList<Long> timestamps;
    public ArrayList<String> tags;
    public ArrayList<String> tooltips;
    public ArrayList<String> units;
    public ArrayList<String> icons;
    public ArrayList<String> colors;
    public ArrayList<String> notes;
    public ArrayList<Integer> colorIndexes;
    public ArrayList<Double> secondValues;
    public ArrayList<Double> volumes;
    public ArrayList<Integer> indexes;
    public ArrayList<Double> averages;
    public double minValue;
    public double maxValue;
    public String minLabel;
    public String maxLabel;
    public long time;
    /** Volume unit code of the chart's volumes; like time, it is not written to a Parcel. */
    public int volumeUnit;
    public ArrayList<String> remarks;

    /**
     * Leaves every list null and every number 0, so writing a fresh instance emits -1 for each
     * list.
     */
    public Chart2Data() {

    }

    @Override
    public int describeContents() {
        // 0 states that the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        // enabled travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeInt(this.count);
        // The leading int only marks null on read: writeList stores its own length, so the reader
        // tests for -1 and ignores the number. For example, null writes -1 and reads back as null,
        // while an empty list writes 0 and then an empty list body, and reads back as a new empty
        // ArrayList.
        if (this.values == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.values.size());
            dest.writeList(this.values);
        }
        if (this.secondValues == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.secondValues.size());
            dest.writeList(this.secondValues);
        }
        if (this.names == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.names.size());
            dest.writeStringList(this.names);
        }
        if (this.volumes == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.volumes.size());
            dest.writeList(this.volumes);
        }
        if (this.dates == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.dates.size());
            dest.writeStringList(this.dates);
        }
        if (this.averages == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.averages.size());
            dest.writeList(this.averages);
        }
        if (this.tags == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.tags.size());
            dest.writeStringList(this.tags);
        }
        if (this.timestamps == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.timestamps.size());
            dest.writeList(this.timestamps);
        }
        if (this.remarks == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.remarks.size());
            dest.writeStringList(this.remarks);
        }
        if (this.notes == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.notes.size());
            dest.writeStringList(this.notes);
        }
        if (this.colors == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.colors.size());
            dest.writeStringList(this.colors);
        }
        if (this.icons == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.icons.size());
            dest.writeStringList(this.icons);
        }
        if (this.tooltips == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.tooltips.size());
            dest.writeStringList(this.tooltips);
        }
        if (this.units == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.units.size());
            dest.writeStringList(this.units);
        }
        // The min and max pairs sit between units and indexes, and the constructor reads them at
        // the same point; moving them on one side alone would misread both the doubles and every
        // list after them.
        dest.writeDouble(this.minValue);
        dest.writeString(this.minLabel);
        dest.writeDouble(this.maxValue);
        dest.writeString(this.maxLabel);
        if (this.indexes == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.indexes.size());
            dest.writeList(this.indexes);
        }
        if (this.colorIndexes == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.colorIndexes.size());
            dest.writeList(this.colorIndexes);
        }
    }

    public Chart2Data(Parcel in) {
        this.label = in.readString();
        this.enabled = in.readByte() != 0;
        this.count = in.readInt();
        // Each list is created only when its marker isn't -1, so a list written as null stays null
        // here rather than becoming empty.
        if (in.readInt() != -1) {
            this.values = new ArrayList();
            // readList restores each element by the type tag writeList stored with it, so the
            // written Doubles come back as Doubles; the class loader passed is consulted only for
            // Parcelable or Serializable elements.
            in.readList(this.values, Float.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            this.secondValues = new ArrayList();
            in.readList(this.secondValues, Float.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            this.names = new ArrayList();
            in.readStringList(this.names);
        }
        if (in.readInt() != -1) {
            this.volumes = new ArrayList();
            in.readList(this.volumes, Float.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            this.dates = new ArrayList();
            in.readStringList(this.dates);
        }
        if (in.readInt() != -1) {
            this.averages = new ArrayList();
            in.readList(this.averages, Float.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            this.tags = new ArrayList();
            in.readStringList(this.tags);
        }
        if (in.readInt() != -1) {
            this.timestamps = new ArrayList();
            in.readList(this.timestamps, Long.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            this.remarks = new ArrayList();
            in.readStringList(this.remarks);
        }
        if (in.readInt() != -1) {
            this.notes = new ArrayList();
            in.readStringList(this.notes);
        }
        if (in.readInt() != -1) {
            this.colors = new ArrayList();
            in.readStringList(this.colors);
        }
        if (in.readInt() != -1) {
            this.icons = new ArrayList();
            in.readStringList(this.icons);
        }
        if (in.readInt() != -1) {
            this.tooltips = new ArrayList();
            in.readStringList(this.tooltips);
        }
        if (in.readInt() != -1) {
            this.units = new ArrayList();
            in.readStringList(this.units);
        }
        // Read here, after units and before indexes, to mirror the write order in writeToParcel.
        this.minValue = in.readDouble();
        this.minLabel = in.readString();
        this.maxValue = in.readDouble();
        this.maxLabel = in.readString();
        if (in.readInt() != -1) {
            this.indexes = new ArrayList();
            in.readList(this.indexes, Integer.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            this.colorIndexes = new ArrayList();
            in.readList(this.colorIndexes, Integer.class.getClassLoader());
        }
    }

    /**
     * The framework calls createFromParcel to rebuild an object written by writeToParcel, and
     * newArray to allocate a typed array of the given size with null slots.
     */
    public static final Parcelable.Creator<Chart2Data> CREATOR = new Parcelable.Creator<Chart2Data>() {
        @Override
        public Chart2Data createFromParcel(Parcel source) {
            return new Chart2Data(source);
        }

        @Override
        public Chart2Data[] newArray(int size) {
            return new Chart2Data[size];
        }
    };
}
