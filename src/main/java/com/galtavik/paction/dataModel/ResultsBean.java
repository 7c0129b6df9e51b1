/*
 * Plain data holders for one result and its payload, filled and read through getters and setters.
 * ResultsBean carries identity, publication and language strings, tag lists, slugs and two boolean
 * flags, and is compared and hashed by id alone. Its nested DataBean carries the payload (text,
 * tags, images, video link, lengths, article bodies and a question with answers). DataBean can be
 * written into an Android Parcel and rebuilt from one through CREATOR. Writing and reading handle
 * fields one by one in the same fixed order, and the nested image, video and body beans are
 * parceled along with it.
 */
package com.galtavik.paction.dataModel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The outer class does not implement Parcelable, so only its DataBean can travel through a Parcel;
 * a ResultsBean is passed or rebuilt some other way.
 */
public class ResultsBean {

    /**
     * isViewed and isAnswered are plain mutable flags; neither takes part in equals or hashCode,
     * so toggling them never changes a bean's identity in a set or map.
     */
    private boolean isViewed;
    private String id;
    private String type;
    private String href;
    private String first_publication_date;
    private String last_publication_date;
    private String lang;
    private DataBean data;
    /**
     * Element type is left open, so callers must cast whatever they read from it.
     */
    private List<?> tags;
    private boolean isAnswered;
    private List<String> slugs;

    public boolean isViewed() {
        return this.isViewed;
    }

    public void setViewed(boolean viewed) {
        isViewed = viewed;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getFirst_publication_date() {
        return first_publication_date;
    }

    public void setFirst_publication_date(String first_publication_date) {
        this.first_publication_date = first_publication_date;
    }

    public String getLast_publication_date() {
        return last_publication_date;
    }

    public void setLast_publication_date(String last_publication_date) {
        this.last_publication_date = last_publication_date;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public List<?> getTags() {
        return tags;
    }

    public void setTags(List<?> tags) {
        this.tags = tags;
    }

    public List<String> getSlugs() {
        return this.slugs;
    }

    public void setSlugs(List<String> slugs) {
        this.slugs = slugs;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }

    /**
     * Boolean getter named getAnswered rather than isAnswered; it pairs with setAnswered and
     * returns false until set.
     */
    public boolean getAnswered() {
        return this.isAnswered;
    }

    /**
     * Identity is the id only: two beans with id "a" are equal even if their data, flags or dates
     * differ, and two beans whose id is null are also equal to each other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // getClass rather than instanceof, so an instance of a subclass never equals a plain
        // ResultsBean even with the same id, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass())
            return false;
        ResultsBean that = (ResultsBean) o;
        return Objects.equals(id, that.getId());
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only id; a null id hashes to 31 (1 * 31 + 0). Changing id
        // after the bean is put in a HashSet or HashMap leaves it in the wrong bucket, so set the
        // id before inserting.
        return Objects.hash(id);
    }

    /**
     * Payload of a result; it is Parcelable, so it can be put into an Intent or Bundle and rebuilt
     * on the other side through CREATOR.
     */
    public static class DataBean implements Parcelable {
        private String title;
        private String category_type;
        private String content_tags;
        private String indexing_tags;
        private String behavioural_tags;
        private ImageBean image;
        private VideoUrlBean video_url;
        private String aspect_ratio;
        private ImageBean brand_logo;
        /**
         * play_length and read_length are primitives, so they default to 0 when never set, unlike
         * the string and bean fields, which default to null.
         */
        private int play_length;
        private int read_length;
        private String feedback;
        private String question;
        private String answer_1;
        private String answer_2;
        private String answer_3;
        private String default_answer;
        private ImageBean header_brand_logo;
        private ImageBean footer_brand_logo;


        private String graphic_type;



        /**
         * Declared as ArrayList, not List, because createTypedArrayList in the Parcel constructor
         * returns an ArrayList that is assigned straight here.
         */
        private ArrayList<ArticleBodyBean> body_1;
        private ArrayList<ArticleBodyBean> body_2;

        public ArrayList<ArticleBodyBean> getBody_2() {
            return this.body_2;
        }

        public void setBody_2(ArrayList<ArticleBodyBean> body_2) {
            this.body_2 = body_2;
        }


        public String getQuestion() {
            return this.question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getAnswer_1() {
            return this.answer_1;
        }

        public void setAnswer_1(String answer_1) {
            this.answer_1 = answer_1;
        }

        public String getAnswer_2() {
            return this.answer_2;
        }

        public void setAnswer_2(String answer_2) {
            this.answer_2 = answer_2;
        }

        public String getAnswer_3() {
            return this.answer_3;
        }

        public void setAnswer_3(String answer_3) {
            this.answer_3 = answer_3;
        }

        public String getDefault_answer() {
            return this.default_answer;
        }

        public void setDefault_answer(String default_answer) {
            this.default_answer = default_answer;
        }


        public ImageBean getHeader_brand_logo() {
            return this.header_brand_logo;
        }

        public void setHeader_brand_logo(ImageBean header_brand_logo) {
            this.header_brand_logo = header_brand_logo;
        }

        public ImageBean getFooter_brand_logo() {
            return this.footer_brand_logo;
        }

        public void setFooter_brand_logo(ImageBean footer_brand_logo) {
            this.footer_brand_logo = footer_brand_logo;
        }

        /**
         * These two fields are public and also have getters and setters, so other code may write
         * them directly without going through setBody_image or setHeader_image.
         */
        public BodyImageBean body_image;
        public HeaderImageBean header_image;


        public ArrayList<ArticleBodyBean> getBody_1() {
            return body_1;
        }

        public void setBody_1(ArrayList<ArticleBodyBean> body) {
            this.body_1 = body;
        }


        public BodyImageBean getBody_image() {
            return body_image;
        }

        public void setBody_image(BodyImageBean body_image) {
            this.body_image = body_image;
        }

        public HeaderImageBean getHeader_image() {
            return header_image;
        }

        public void setHeader_image(HeaderImageBean header_image) {
            this.header_image = header_image;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCategory_type() {
            return category_type;
        }

        public void setCategory_type(String category_type) {
            this.category_type = category_type;
        }

        public String getContent_tags() {
            return content_tags;
        }

        public void setContent_tags(String content_tags) {
            this.content_tags = content_tags;
        }

        public String getIndexing_tags() {
            return indexing_tags;
        }

        public void setIndexing_tags(String indexing_tags) {
            this.indexing_tags = indexing_tags;
        }

        public String getBehavioural_tags() {
            return behavioural_tags;
        }

        public void setBehavioural_tags(String behavioural_tags) {
            this.behavioural_tags = behavioural_tags;
        }

        public ImageBean getImage() {
            return image;
        }

        public void setImage(ImageBean image) {
            this.image = image;
        }



        public int getPlay_length() {
            return play_length;
        }

        public void setPlay_length(int play_length) {
            this.play_length = play_length;
        }

        public VideoUrlBean getVideo_url() {
            return video_url;
        }

        public void setVideo_url(VideoUrlBean video_url) {
            this.video_url = video_url;
        }

        public String getAspect_ratio() {
            return aspect_ratio;
        }

        public void setAspect_ratio(String aspect_ratio) {
            this.aspect_ratio = aspect_ratio;
        }

        public ImageBean getBrand_logo() {
            return brand_logo;
        }

        public void setBrand_logo(ImageBean brand_logo) {
            this.brand_logo = brand_logo;
        }

        public int getRead_length() {
            return read_length;
        }

        public void setRead_length(int read_length) {
            this.read_length = read_length;
        }



        public String getFeedback() {
            return feedback;
        }

        public void setFeedback(String feedback) {
            this.feedback = feedback;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written into the Parcel, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.category_type);
            dest.writeString(this.content_tags);
            dest.writeString(this.indexing_tags);
            dest.writeString(this.behavioural_tags);
            // writeParcelable writes a null marker when the bean is null, and readParcelable turns
            // it back into null, so unset images and video links survive the round trip.
            dest.writeParcelable(this.image, flags);
            // Ints are written between parcelables, so moving this line without moving readInt in
            // the constructor would shift the reader onto the wrong bytes.
            dest.writeInt(this.play_length);
            dest.writeParcelable(this.video_url, flags);
            dest.writeString(this.aspect_ratio);
            dest.writeParcelable(this.brand_logo, flags);
            dest.writeInt(this.read_length);

            // writeTypedList writes -1 for a null list and a count followed by each element
            // otherwise; createTypedArrayList returns null for -1, so a missing body stays null
            // rather than becoming empty.
            dest.writeTypedList(this.body_1);
            dest.writeTypedList(this.body_2);

            dest.writeParcelable(this.header_brand_logo, flags);
            dest.writeParcelable(this.footer_brand_logo, flags);
            dest.writeParcelable(this.body_image, flags);
            dest.writeParcelable(this.header_image, flags);

            dest.writeString(this.question);
            dest.writeString(this.answer_1);
            dest.writeString(this.answer_2);
            dest.writeString(this.answer_3);
            dest.writeString(this.default_answer);
            // graphic_type is written last, so it is read last in the constructor; appending new
            // fields after it keeps the earlier layout unchanged.
            dest.writeString(this.graphic_type);
        }

        /**
         * Empty constructor for building a bean field by field through the setters.
         */
        public DataBean() {
        }

        /**
         * Used only by CREATOR; it mirrors writeToParcel line for line, so the two must be changed
         * together.
         */
        protected DataBean(Parcel in) {
            this.title = in.readString();
            this.category_type = in.readString();
            this.content_tags = in.readString();
            this.indexing_tags = in.readString();
            this.behavioural_tags = in.readString();
            // Each readParcelable is given the class loader of the expected bean type so the
            // stored class name can be resolved back into an ImageBean, VideoUrlBean,
            // BodyImageBean or HeaderImageBean.
            this.image = in.readParcelable(ImageBean.class.getClassLoader());
            this.play_length = in.readInt();
            this.video_url = in.readParcelable(VideoUrlBean.class.getClassLoader());
            this.aspect_ratio = in.readString();
            this.brand_logo = in.readParcelable(ImageBean.class.getClassLoader());
            this.read_length = in.readInt();

            // ArticleBodyBean.CREATOR builds each element, which requires the elements to have
            // been written with writeTypedList, as they are in writeToParcel.
            this.body_1 = in.createTypedArrayList(ArticleBodyBean.CREATOR);
            this.body_2 = in.createTypedArrayList(ArticleBodyBean.CREATOR);

            this.header_brand_logo = in.readParcelable(ImageBean.class.getClassLoader());
            this.footer_brand_logo = in.readParcelable(ImageBean.class.getClassLoader());
            this.body_image = in.readParcelable(BodyImageBean.class.getClassLoader());
            this.header_image = in.readParcelable(HeaderImageBean.class.getClassLoader());

            this.question = in.readString();
            this.answer_1 = in.readString();
            this.answer_2 = in.readString();
            this.answer_3 = in.readString();
            this.default_answer = in.readString();
            this.graphic_type = in.readString();
        }

        public String getGraphic_type() {
            return graphic_type;
        }

        public void setGraphic_type(String graphic_type) {
            this.graphic_type = graphic_type;
        }

        /**
         * Android looks up a public static field named CREATOR to rebuild Parcelable objects, so
         * this field must keep its name and stay static.
         */
        public static final Parcelable.Creator<DataBean> CREATOR = new Parcelable.Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                // Returns an array of nulls of the requested size, as Parcel fills the slots
                // itself.
                return new DataBean[size];
            }
        };
    }
}
