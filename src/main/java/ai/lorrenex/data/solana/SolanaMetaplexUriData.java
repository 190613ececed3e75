/*
 * Holds a metadata record (name, symbol, description, an int fee figure, media and external links,
 * a collection, properties with files and creators, and trait attributes) and moves it through
 * Android Parcels. Every class here writes its fields in writeToParcel and reads them back in the
 * same order in both its Parcel constructor and readFromParcel, so those three places must always
 * change together. Nested objects go out either with writeParcelable, which records their class
 * name so the reader needs a class loader, or with writeTypedList, which records only a count and
 * the entries so the reader must pass the element CREATOR.
 */
package ai.lorrenex.data.solana;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Mutable bean: getters hand back the stored lists and nested objects themselves, so a caller that
 * edits them edits this instance too.
 */
public class SolanaMetaplexUriData implements Parcelable {

    private String name;
    private String symbol;
    private String description;
    /**
     * Parcelled with writeInt/readInt as a primitive, so an unset fee travels as 0, never null.
     */
    private int seller_fee_basis_points;
    private String image;
    private String animation_url;
    private String external_url;
    private CollectionBean collection;
    private PropertiesBean properties;
    private List<AttributesBean> attributes;

    /**
     * Leaves every reference field null and the fee 0; values arrive afterwards through the
     * setters or readFromParcel.
     */
    public SolanaMetaplexUriData() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, which is the only content flag
        // Parcelable defines.
        return 0;
    }

    public String getAnimation_url() {
        return animation_url;
    }

    public List<AttributesBean> getAttributes() {
        return attributes;
    }

    public CollectionBean getCollection() {
        return collection;
    }

    public String getDescription() {
        return description;
    }

    public String getExternal_url() {
        return external_url;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public PropertiesBean getProperties() {
        return properties;
    }

    public int getSeller_fee_basis_points() {
        return seller_fee_basis_points;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Refills an existing instance from a parcel positioned where a writeToParcel output begins;
     * it repeats the Parcel constructor step for step, so a field added there must be added here
     * and in writeToParcel at the same position.
     */
    public void readFromParcel(Parcel dest) {
        this.name = dest.readString();
        this.symbol = dest.readString();
        this.description = dest.readString();
        this.seller_fee_basis_points = dest.readInt();
        this.image = dest.readString();
        this.animation_url = dest.readString();
        this.external_url = dest.readString();
        // readParcelable reads back the class name that writeParcelable stored and loads it
        // through this loader; a collection that was null when written comes back null.
        this.collection = dest.readParcelable(CollectionBean.class.getClassLoader());
        this.properties = dest.readParcelable(PropertiesBean.class.getClassLoader());
        // writeTypedList stored a count and then each element without class names, so
        // AttributesBean.CREATOR must build them; a null list was written as count -1 and returns
        // null, while an empty list returns an empty ArrayList.
        this.attributes = dest.createTypedArrayList(AttributesBean.CREATOR);
    }

    /**
     * Found by the framework when it rebuilds this type from a parcel; createFromParcel just
     * delegates to the Parcel constructor.
     */
    public static final Creator<SolanaMetaplexUriData> CREATOR = new Creator<SolanaMetaplexUriData>() {
        @Override
        public SolanaMetaplexUriData createFromParcel(Parcel in) {
            return new SolanaMetaplexUriData(in);
        }

        @Override
        public SolanaMetaplexUriData[] newArray(int size) {
            return new SolanaMetaplexUriData[size];
        }
    };

    public void setAnimation_url(String animation_url) {
        this.animation_url = animation_url;
    }

    public void setAttributes(List<AttributesBean> attributes) {
        this.attributes = attributes;
    }

    public void setCollection(CollectionBean collection) {
        this.collection = collection;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExternal_url(String external_url) {
        this.external_url = external_url;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProperties(PropertiesBean properties) {
        this.properties = properties;
    }

    public void setSeller_fee_basis_points(int seller_fee_basis_points) {
        this.seller_fee_basis_points = seller_fee_basis_points;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.symbol);
        dest.writeString(this.description);
        dest.writeInt(this.seller_fee_basis_points);
        dest.writeString(this.image);
        dest.writeString(this.animation_url);
        dest.writeString(this.external_url);
        // flags are passed down so the nested writeToParcel calls run under the same write context
        // as this one.
        dest.writeParcelable(this.collection, flags);
        dest.writeParcelable(this.properties, flags);
        // Writes -1 for a null list, which the reading side turns back into null rather than an
        // empty list.
        dest.writeTypedList(this.attributes);
    }



    /**
     * Reads in exactly the order writeToParcel wrote; this is the path CREATOR takes when the
     * framework unparcels the object.
     */
    public SolanaMetaplexUriData(Parcel in) {
        this.name = in.readString();
        this.symbol = in.readString();
        this.description = in.readString();
        this.seller_fee_basis_points = in.readInt();
        this.image = in.readString();
        this.animation_url = in.readString();
        this.external_url = in.readString();
        this.collection = in.readParcelable(CollectionBean.class.getClassLoader());
        this.properties = in.readParcelable(PropertiesBean.class.getClassLoader());
        this.attributes = in.createTypedArrayList(AttributesBean.CREATOR);
    }

    /**
     * Two strings, name then family, written and read in that order; readParcelable on the parent
     * locates this class by the name writeParcelable recorded.
     */
    public static class CollectionBean implements Parcelable{

        private String name;
        private String family;

        public CollectionBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getFamily() {
            return family;
        }

        public String getName() {
            return name;
        }
        /**
         * Overwrites both fields in place, in the same name-then-family order the constructor
         * uses.
         */
        public void readFromParcel(Parcel dest) {
            this.name = dest.readString();
            this.family = dest.readString();
        }


        public void setFamily(String family) {
            this.family = family;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.family);
        }

        public CollectionBean(Parcel in) {
            this.name = in.readString();
            this.family = in.readString();
        }

        public static final Parcelable.Creator<CollectionBean> CREATOR = new Parcelable.Creator<CollectionBean>() {
            @Override
            public CollectionBean createFromParcel(Parcel source) {
                return new CollectionBean(source);
            }

            @Override
            public CollectionBean[] newArray(int size) {
                return new CollectionBean[size];
            }
        };

    }

    /**
     * Holds a category string and two typed lists; files are written before creators, so every
     * reader must create the FilesBean list first and the CreatorsBean list second.
     */
    public static class PropertiesBean implements Parcelable{

        private String category;
        private List<FilesBean> files;
        private List<CreatorsBean> creators;

        public PropertiesBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getCategory() {
            return category;
        }

        public List<CreatorsBean> getCreators() {
            return creators;
        }

        public List<FilesBean> getFiles() {
            return files;
        }

        public void readFromParcel(Parcel dest) {
            this.category = dest.readString();
            // Uses each element type's own CREATOR because writeTypedList stored no class names
            // for the entries.
            this.files = dest.createTypedArrayList(FilesBean.CREATOR);
            this.creators = dest.createTypedArrayList(CreatorsBean.CREATOR);
        }
        public void setCategory(String category) {
            this.category = category;
        }

        public void setCreators(List<CreatorsBean> creators) {
            this.creators = creators;
        }

        public void setFiles(List<FilesBean> files) {
            this.files = files;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.category);
            dest.writeTypedList(this.files);
            dest.writeTypedList(this.creators);
        }

        /**
         * Same order as writeToParcel: category, then files, then creators.
         */
        public PropertiesBean(Parcel in) {
            this.category = in.readString();
            this.files = in.createTypedArrayList(FilesBean.CREATOR);
            this.creators = in.createTypedArrayList(CreatorsBean.CREATOR);
        }

        public static final Parcelable.Creator<PropertiesBean> CREATOR = new Parcelable.Creator<PropertiesBean>() {
            @Override
            public PropertiesBean createFromParcel(Parcel source) {
                return new PropertiesBean(source);
            }

            @Override
            public PropertiesBean[] newArray(int size) {
                return new PropertiesBean[size];
            }
        };

        /**
         * An entry of the files list, carrying uri then type as two strings.
         */
        public static class FilesBean implements Parcelable{

            private String uri;
            private String type;

            public FilesBean() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public String getType() {
                return type;
            }

            public String getUri() {
                return uri;
            }
            public void readFromParcel(Parcel dest) {
                this.uri = dest.readString();
                this.type = dest.readString();
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setUri(String uri) {
                this.uri = uri;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.uri);
                dest.writeString(this.type);
            }

            public FilesBean(Parcel in) {
                this.uri = in.readString();
                this.type = in.readString();
            }

            public static final Parcelable.Creator<FilesBean> CREATOR = new Parcelable.Creator<FilesBean>() {
                @Override
                public FilesBean createFromParcel(Parcel source) {
                    return new FilesBean(source);
                }

                @Override
                public FilesBean[] newArray(int size) {
                    return new FilesBean[size];
                }
            };
        }

        /**
         * An entry of the creators list: address string followed by share int, which defaults to 0
         * when never set.
         */
        public static class CreatorsBean implements Parcelable{

            private String address;
            private int share;

            public CreatorsBean() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public String getAddress() {
                return address;
            }

            public int getShare() {
                return share;
            }

            public void readFromParcel(Parcel dest) {
                this.address = dest.readString();
                this.share = dest.readInt();
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public void setShare(int share) {
                this.share = share;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.address);
                dest.writeInt(this.share);
            }

            /**
             * Reads the string before the int; reversing them would misread the parcel, because
             * writeToParcel puts address first.
             */
            public CreatorsBean(Parcel in) {
                this.address = in.readString();
                this.share = in.readInt();
            }

            public static final Parcelable.Creator<CreatorsBean> CREATOR = new Parcelable.Creator<CreatorsBean>() {
                @Override
                public CreatorsBean createFromParcel(Parcel source) {
                    return new CreatorsBean(source);
                }

                @Override
                public CreatorsBean[] newArray(int size) {
                    return new CreatorsBean[size];
                }
            };
        }
    }

    /**
     * One attribute pair, trait_type then value, both kept as strings whatever the value's
     * content.
     */
    public static class AttributesBean implements Parcelable{

        private String trait_type;
        private String value;

        public AttributesBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getTrait_type() {
            return trait_type;
        }

        public String getValue() {
            return value;
        }

        public void readFromParcel(Parcel dest) {
            this.trait_type = dest.readString();
            this.value = dest.readString();
        }

        public void setTrait_type(String trait_type) {
            this.trait_type = trait_type;
        }

        public void setValue(String value) {
            this.value = value;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.trait_type);
            dest.writeString(this.value);
        }

        /**
         * Reads in the order writeToParcel wrote; createTypedArrayList in the parent reaches this
         * through CREATOR once per list entry.
         */
        public AttributesBean(Parcel in) {
            this.trait_type = in.readString();
            this.value = in.readString();
        }

        public static final Parcelable.Creator<AttributesBean> CREATOR = new Parcelable.Creator<AttributesBean>() {
            @Override
            public AttributesBean createFromParcel(Parcel source) {
                return new AttributesBean(source);
            }

            @Override
            public AttributesBean[] newArray(int size) {
                return new AttributesBean[size];
            }
        };
    }
}
