/*
 * Groups the data for one signed-in instance into a single Android Parcelable: instance settings,
 * the user, the organisation account, organisation details and an int password type. Most nested
 * beans write their fields to a Parcel in a fixed order, and a protected Parcel constructor reads
 * them back in that same order. Each bean's static CREATOR wraps that constructor so the framework
 * can rebuild it. The outer object nests the beans with writeParcelable and readParcelable.
 * InstanceInfoBean.enableTTS derives a feature switch from the operation list.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class InstanceInfo implements Parcelable{

   @Getter private InstanceInfoBean instanceInfo;

   @Getter private UserInfoBean userInfo;

   /**
    * Parcelled as a bare int between two parcelables. It stays 0 when the setter is never called,
    * including on an object built with the no-arg constructor.
    */
   @Getter private int passwordType;

   @Getter private OrgUserInfoBean orgUserInfo;

   /**
    * Its type is nested inside InstanceInfoBean, so the Parcel constructor takes the class loader
    * from InstanceInfoBean.OrgInfoBean rather than from this class.
    */
   @Getter private InstanceInfoBean.OrgInfoBean orgInfo;

   /**
    * Plain reference assignment with no copy or null check. Passing null clears the field, and
    * writeParcelable later writes it as a null marker.
    */
   public void setInstanceInfo(InstanceInfoBean instanceInfo) {
      this.instanceInfo = instanceInfo;
   }

   public void setOrgInfo(InstanceInfoBean.OrgInfoBean orgInfo) {
      this.orgInfo = orgInfo;
   }

   public void setOrgUserInfo(OrgUserInfoBean orgUserInfo) {
      this.orgUserInfo = orgUserInfo;
   }

   public void setPasswordType(int passwordType) {
      this.passwordType = passwordType;
   }

   public void setUserInfo(UserInfoBean userInfo) {
      this.userInfo = userInfo;
   }

   /**
    * Builds the text by string concatenation, which calls each nested bean's own toString. A null
    * bean prints as the word null, so this never throws on unset fields.
    */
   @Override public String toString() {
      return "InstanceInfo{" +
          "instanceInfo=" + instanceInfo +
          ", userInfo=" + userInfo +
          ", passwordType=" + passwordType +
          ", orgUserInfo=" + orgUserInfo +
          '}';
   }

   /**
    * Returning 0 tells the Parcelable machinery that no special contents such as file descriptors
    * are carried.
    */
   @Override public int describeContents() {
      return 0;
   }

   @Override public void writeToParcel(Parcel dest, int flags) {
      // The write order is instanceInfo, userInfo, passwordType, orgUserInfo, orgInfo, and the constructor
      // below reads in exactly this sequence. Moving or inserting one write without the matching
      // read shifts every later field. writeParcelable records the object's class name first so
      // the reader can find its CREATOR; a null field is written as a null marker and read back as
      // null.
      dest.writeParcelable(this.instanceInfo, flags);
      dest.writeParcelable(this.userInfo, flags);
      dest.writeInt(this.passwordType);
      dest.writeParcelable(this.orgUserInfo, flags);
      dest.writeParcelable(this.orgInfo, flags);
   }


   /**
    * Leaves every bean reference null and passwordType at 0. Callers fill the object through the
    * setters before parcelling it.
    */
   public InstanceInfo() {
   }

   /**
    * Mirror of writeToParcel. Each readParcelable gets the class loader of the bean type expected
    * at that position, so the class name stored in the parcel can be resolved and its CREATOR
    * found. The order of the five reads must match the writes exactly.
    */
   protected InstanceInfo(Parcel in) {
      this.instanceInfo = in.readParcelable(InstanceInfoBean.class.getClassLoader());
      this.userInfo = in.readParcelable(UserInfoBean.class.getClassLoader());
      this.passwordType = in.readInt();
      this.orgUserInfo = in.readParcelable(OrgUserInfoBean.class.getClassLoader());
      this.orgInfo = in.readParcelable(InstanceInfoBean.OrgInfoBean.class.getClassLoader());
   }

   /**
    * The Parcelable contract requires a public static field named CREATOR. createFromParcel
    * delegates to the protected constructor, and newArray returns an array whose slots are all
    * null.
    */
   public static final Creator<InstanceInfo> CREATOR = new Creator<InstanceInfo>() {
      @Override public InstanceInfo createFromParcel(Parcel source) {
         return new InstanceInfo(source);
      }

      @Override public InstanceInfo[] newArray(int size) {
         return new InstanceInfo[size];
      }
   };

   /**
    * Instance settings bean: counters, text settings, login details and four lists. Lombok
    * generates an accessor pair for each field. Only enableTTS carries logic.
    */
   public  static class InstanceInfoBean implements Parcelable {

      /**
       * Organisation details, made of three ints and seven strings. The parcel layout is orgId,
       * then the seven strings in declaration order, then readRankController and activateUser.
       */
      public  static class OrgInfoBean implements Parcelable {

         @Getter @Setter private int orgId;
         @Getter @Setter private String oAId;
         @Getter @Setter private String name;
         @Getter @Setter private String orgCode;
         @Getter @Setter private String slogan;
         @Getter @Setter private String phone;
         @Getter @Setter private String contactMan;
         @Getter @Setter private String address;
         @Getter @Setter private int readRankController;
         @Getter @Setter private int activateUser;

         /**
          * Strings are wrapped in single quotes and ints are printed bare. A null string appears
          * as 'null' inside the quotes.
          */
         @Override public String toString() {
            return "OrgInfoBean{" +
                "orgId=" + orgId +
                ", oAId='" + oAId + '\'' +
                ", name='" + name + '\'' +
                ", orgCode='" + orgCode + '\'' +
                ", slogan='" + slogan + '\'' +
                ", phone='" + phone + '\'' +
                ", contactMan='" + contactMan + '\'' +
                ", address='" + address + '\'' +
                ", readRankController=" + readRankController +
                ", activateUser=" + activateUser +
                '}';
         }

         @Override public int describeContents() {
            return 0;
         }

         /**
          * writeString accepts null and readString returns null at the same position, so unset
          * strings survive the round trip. The int/String sequence here must match the constructor
          * one-for-one.
          */
         @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.orgId);
            dest.writeString(this.oAId);
            dest.writeString(this.name);
            dest.writeString(this.orgCode);
            dest.writeString(this.slogan);
            dest.writeString(this.phone);
            dest.writeString(this.contactMan);
            dest.writeString(this.address);
            dest.writeInt(this.readRankController);
            dest.writeInt(this.activateUser);
         }

         public OrgInfoBean() {
         }

         /**
          * Reads the same ten values in the write order. Reading an int where a String was written
          * would misalign every later field.
          */
         protected OrgInfoBean(Parcel in) {
            this.orgId = in.readInt();
            this.oAId = in.readString();
            this.name = in.readString();
            this.orgCode = in.readString();
            this.slogan = in.readString();
            this.phone = in.readString();
            this.contactMan = in.readString();
            this.address = in.readString();
            this.readRankController = in.readInt();
            this.activateUser = in.readInt();
         }

         /**
          * Used by readParcelable when InstanceInfo unpacks its orgInfo field.
          */
         public static final Creator<OrgInfoBean> CREATOR = new Creator<OrgInfoBean>() {
            @Override public OrgInfoBean createFromParcel(Parcel source) {
               return new OrgInfoBean(source);
            }

            @Override public OrgInfoBean[] newArray(int size) {
               return new OrgInfoBean[size];
            }
         };
      }

      @Getter @Setter private int id;

      @Getter @Setter private int productId;

      @Getter @Setter private int type;

      @Getter @Setter private String name;

      @Getter @Setter private String orgtitle;

      @Getter @Setter private String title;

      @Getter @Setter private int magazine;

      @Getter @Setter private int paper;

      @Getter @Setter private int book;

      @Getter @Setter private int article;

      @Getter @Setter private int topic;

      @Getter @Setter private String industry;

      @Getter @Setter private int lawarticle;

      @Getter @Setter private String status;

      @Getter @Setter private int startTime;

      @Getter @Setter private int endTime;

      @Getter @Setter private String style;

      @Getter @Setter private String wxType;

      @Getter @Setter private String wxCode;

      @Getter @Setter private String wxKeyword;

      @Getter @Setter private String wxName;

      @Getter @Setter private String wxUrl;

      @Getter @Setter private int loginType;

      @Getter @Setter private int organizationUserId;

      @Getter @Setter private String organizationAuthCode;

      @Getter @Setter private String regType;

      @Getter @Setter private String logoUrl;

      @Getter @Setter private int isExpire;

      @Getter @Setter private int isThird;

      /**
       * Its element type is the LibraryModel class nested in BaseBean, which this bean references
       * but does not extend.
       */
      @Getter @Setter private List<BaseBean.LibraryModel> libraryList;

      /**
       * The only field enableTTS reads. It stays null until a setter or other code fills it.
       */
      @Getter @Setter private List<OperationListBean> operationList;

      /**
       * Plain string entries; nothing in this file interprets them.
       */
      @Getter @Setter private List<String> ipInfo;

      @Getter @Setter private List<DepartsListBean> departsList;

      /**
       * Pairs a right name with an int value; enableTTS treats a value above zero as enabled. The
       * parcel holds the string first, then the int, and the constructor reads them in that order.
       */
      public static class OperationListBean implements Parcelable {

         @Getter @Setter private String right;
         @Getter @Setter private int value;

         @Override public String toString() {
            return "OperationListBean{" +
                "right='" + right + '\'' +
                ", value=" + value +
                '}';
         }

         @Override public int describeContents() {
            return 0;
         }

         @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.right);
            dest.writeInt(this.value);
         }

         public OperationListBean() {
         }

         protected OperationListBean(Parcel in) {
            this.right = in.readString();
            this.value = in.readInt();
         }

         public static final Creator<OperationListBean> CREATOR = new Creator<OperationListBean>() {
            @Override public OperationListBean createFromParcel(Parcel source) {
               return new OperationListBean(source);
            }

            @Override public OperationListBean[] newArray(int size) {
               return new OperationListBean[size];
            }
         };
      }

      /**
       * Both fields are strings here, including id, so the parcel holds two strings: id first,
       * then name.
       */
      public  static class DepartsListBean implements Parcelable{

         @Getter @Setter private String id;
         @Getter @Setter private String name;

         @Override public String toString() {
            return "DepartsListBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
         }

         @Override public int describeContents() {
            return 0;
         }

         @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
         }

         public DepartsListBean() {
         }

         protected DepartsListBean(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
         }

         public static final Creator<DepartsListBean> CREATOR = new Creator<DepartsListBean>() {
            @Override public DepartsListBean createFromParcel(Parcel source) {
               return new DepartsListBean(source);
            }

            @Override public DepartsListBean[] newArray(int size) {
               return new DepartsListBean[size];
            }
         };
      }

      /**
       * Returns false for a null list, an empty list, or a list with no "listen" entry. For
       * example, with [read:1, listen:0, listen:2] the loop stops at the first listen with value 0
       * and returns false. A null element in the list throws NullPointerException when its right
       * field is read.
       */
      public boolean enableTTS() {
         if (operationList == null) return false;
         // only the first "listen" entry decides
         for (OperationListBean operation : operationList) {
            // The literal comes first, so an entry whose right is null simply fails the match
            // instead of throwing.
            if ("listen".equals(operation.right)) {
               return operation.value>0;
            }
         }
         return false;
      }

      /**
       * Lists every field, including the four lists, which print through the List's own toString
       * and therefore each element's toString.
       */
      @Override
      public String toString() {
         return "InstanceInfoBean{" +
             "id=" + id +
             ", productId=" + productId +
             ", type=" + type +
             ", name='" + name + '\'' +
             ", orgtitle='" + orgtitle + '\'' +
             ", title='" + title + '\'' +
             ", magazine=" + magazine +
             ", paper=" + paper +
             ", book=" + book +
             ", article=" + article +
             ", topic=" + topic +
             ", industry='" + industry + '\'' +
             ", lawarticle=" + lawarticle +
             ", status='" + status + '\'' +
             ", startTime=" + startTime +
             ", endTime=" + endTime +
             ", style='" + style + '\'' +
             ", wxType='" + wxType + '\'' +
             ", wxCode='" + wxCode + '\'' +
             ", wxKeyword='" + wxKeyword + '\'' +
             ", wxName='" + wxName + '\'' +
             ", wxUrl='" + wxUrl + '\'' +
             ", loginType=" + loginType +
             ", organizationUserId=" + organizationUserId +
             ", organizationAuthCode='" + organizationAuthCode + '\'' +
             ", regType='" + regType + '\'' +
             ", logoUrl='" + logoUrl + '\'' +
             ", isExpire=" + isExpire +
             ", isThird=" + isThird +
             ", libraryList=" + libraryList +
             ", operationList=" + operationList +
             ", ipInfo=" + ipInfo +
             ", departsList=" + departsList +
             '}';
      }

      @Override public int describeContents() {
         return 0;
      }

      @Override public void writeToParcel(Parcel dest, int flags) {
      }

      public InstanceInfoBean() {
      }

      protected InstanceInfoBean(Parcel in) {
      }

      public static final Creator<InstanceInfoBean> CREATOR = new Creator<InstanceInfoBean>() {
         @Override public InstanceInfoBean createFromParcel(Parcel source) {
            return new InstanceInfoBean(source);
         }

         @Override public InstanceInfoBean[] newArray(int size) {
            return new InstanceInfoBean[size];
         }
      };

      @Getter @Setter
      public static class BaseBean implements Parcelable{

         private List<DepartsListBean> departsList;

         private List<String> ipInfo;

         private List<OperationListBean> operationList;

         private int id;

         private int productId;

         private int type;

         private String name;

         private String orgtitle;

         private String title;

         private int magazine;

         private int paper;

         private int book;

         private int article;

         private int topic;

         private String industry;

         private int lawarticle;

         private String status;

         private int startTime;

         private int endTime;

         private String style;

         private String wxType;

         private String wxCode;

         private String wxKeyword;

         private String wxName;

         private String wxUrl;

         private int loginType;

         private int organizationUserId;

         private String organizationAuthCode;

         private String regType;

         private String logoUrl;

         private int isExpire;

         private int isThird;

         /**
          * Parcelled first among the four lists, ahead of departsList, ipInfo and operationList,
          * even though it is declared last.
          */
         private List<LibraryModel> libraryList;

         /**
          * Returns the String field under the Object type. Callers need a cast or toString to use
          * it as text.
          */
         public Object getWxType() {
            return wxType;
         }


         /**
          * Library entry holding type, id, name, groupname and sort. The parcel layout is int,
          * int, String, String, int, mirrored by the constructor.
          */
         public static class LibraryModel implements Parcelable {

            @Getter @Setter private int type;
            @Getter @Setter private int id;
            @Getter @Setter private String name;
            @Getter @Setter private String groupname;
            @Getter @Setter private int sort;

            @Override public String toString() {
               return "LibraryModel{" +
                   "type=" + type +
                   ", id=" + id +
                   ", name='" + name + '\'' +
                   ", groupname='" + groupname + '\'' +
                   ", sort=" + sort +
                   '}';
            }

            @Override public int describeContents() {
               return 0;
            }

            /**
             * Called once per element when BaseBean writes libraryList with writeTypedList.
             */
            @Override public void writeToParcel(Parcel dest, int flags) {
               dest.writeInt(this.type);
               dest.writeInt(this.id);
               dest.writeString(this.name);
               dest.writeString(this.groupname);
               dest.writeInt(this.sort);
            }

            public LibraryModel() {
            }

            /**
             * Called once per element through CREATOR when BaseBean rebuilds libraryList with
             * createTypedArrayList.
             */
            protected LibraryModel(Parcel in) {
               this.type = in.readInt();
               this.id = in.readInt();
               this.name = in.readString();
               this.groupname = in.readString();
               this.sort = in.readInt();
            }

            public static final Parcelable.Creator<LibraryModel> CREATOR = new Parcelable.Creator<LibraryModel>() {
               @Override public LibraryModel createFromParcel(Parcel source) {
                  return new LibraryModel(source);
               }

               @Override public LibraryModel[] newArray(int size) {
                  return new LibraryModel[size];
               }
            };
         }


         /**
          * Prints wxType without surrounding quotes, unlike the other string fields. The three
          * lists other than libraryList are left out of the text.
          */
         @Override
         public String toString() {
            return "BaseBean{" +
                "id=" + id +
                ", productId=" + productId +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", orgtitle='" + orgtitle + '\'' +
                ", title='" + title + '\'' +
                ", magazine=" + magazine +
                ", paper=" + paper +
                ", book=" + book +
                ", article=" + article +
                ", topic=" + topic +
                ", industry='" + industry + '\'' +
                ", lawarticle=" + lawarticle +
                ", status='" + status + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", style='" + style + '\'' +
                ", wxType=" + wxType +
                ", wxCode='" + wxCode + '\'' +
                ", wxKeyword='" + wxKeyword + '\'' +
                ", wxName='" + wxName + '\'' +
                ", wxUrl='" + wxUrl + '\'' +
                ", loginType=" + loginType +
                ", organizationUserId=" + organizationUserId +
                ", organizationAuthCode='" + organizationAuthCode + '\'' +
                ", regType='" + regType + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", isExpire=" + isExpire +
                ", isThird=" + isThird +
                ", libraryList=" + libraryList +
                '}';
         }

         @Override public int describeContents() {
            return 0;
         }

         @Override public void writeToParcel(Parcel dest, int flags) {
            // Twenty-nine plain fields are written first, then the four lists. The constructor
            // must read the same types in the same positions; an int/String mismatch at any step
            // corrupts every field after it.
            dest.writeInt(this.id);
            dest.writeInt(this.productId);
            dest.writeInt(this.type);
            dest.writeString(this.name);
            dest.writeString(this.orgtitle);
            dest.writeString(this.title);
            dest.writeInt(this.magazine);
            dest.writeInt(this.paper);
            dest.writeInt(this.book);
            dest.writeInt(this.article);
            dest.writeInt(this.topic);
            dest.writeString(this.industry);
            dest.writeInt(this.lawarticle);
            dest.writeString(this.status);
            dest.writeInt(this.startTime);
            dest.writeInt(this.endTime);
            dest.writeString(this.style);
            dest.writeString(this.wxType);
            dest.writeString(this.wxCode);
            dest.writeString(this.wxKeyword);
            dest.writeString(this.wxName);
            dest.writeString(this.wxUrl);
            dest.writeInt(this.loginType);
            dest.writeInt(this.organizationUserId);
            dest.writeString(this.organizationAuthCode);
            dest.writeString(this.regType);
            dest.writeString(this.logoUrl);
            dest.writeInt(this.isExpire);
            dest.writeInt(this.isThird);
            // writeTypedList writes the element count followed by each element's own writeToParcel
            // output. A null list is written as a count of -1 and comes back as null.
            dest.writeTypedList(this.libraryList);
            dest.writeTypedList(this.departsList);
            // writeStringList stores a count and then each string. A null list reads back as null
            // through createStringArrayList.
            dest.writeStringList(this.ipInfo);
            dest.writeTypedList(this.operationList);
         }

         public BaseBean() {
         }

         /**
          * Reads all twenty-nine plain fields in write order, then the lists. The list order
          * libraryList, departsList, ipInfo, operationList follows the writes, not the field
          * declarations.
          */
         protected BaseBean(Parcel in) {
            this.id = in.readInt();
            this.productId = in.readInt();
            this.type = in.readInt();
            this.name = in.readString();
            this.orgtitle = in.readString();
            this.title = in.readString();
            this.magazine = in.readInt();
            this.paper = in.readInt();
            this.book = in.readInt();
            this.article = in.readInt();
            this.topic = in.readInt();
            this.industry = in.readString();
            this.lawarticle = in.readInt();
            this.status = in.readString();
            this.startTime = in.readInt();
            this.endTime = in.readInt();
            this.style = in.readString();
            this.wxType = in.readString();
            this.wxCode = in.readString();
            this.wxKeyword = in.readString();
            this.wxName = in.readString();
            this.wxUrl = in.readString();
            this.loginType = in.readInt();
            this.organizationUserId = in.readInt();
            this.organizationAuthCode = in.readString();
            this.regType = in.readString();
            this.logoUrl = in.readString();
            this.isExpire = in.readInt();
            this.isThird = in.readInt();
            // createTypedArrayList reads the stored count and calls LibraryModel.CREATOR once per
            // element, returning a new ArrayList, or null when -1 was written.
            this.libraryList = in.createTypedArrayList(LibraryModel.CREATOR);
            this.departsList = in.createTypedArrayList(DepartsListBean.CREATOR);
            this.ipInfo = in.createStringArrayList();
            this.operationList = in.createTypedArrayList(OperationListBean.CREATOR);
         }

         /**
          * Lets a BaseBean be rebuilt from a parcel, for example as a typed-list element or
          * through readParcelable.
          */
         public static final Creator<BaseBean> CREATOR = new Creator<BaseBean>() {
            @Override public BaseBean createFromParcel(Parcel source) {
               return new BaseBean(source);
            }

            @Override public BaseBean[] newArray(int size) {
               return new BaseBean[size];
            }
         };
      }
   }

   /**
    * User profile bean with twelve scalar fields and a list of tag id strings. The parcel carries
    * the scalars in declaration order and tagIds last.
    */
   public  static class UserInfoBean implements Parcelable {

      @Getter @Setter private int userId;
      @Getter @Setter private String userName;
      @Getter @Setter private int departId;
      @Getter @Setter private String departName;
      @Getter @Setter private String password;
      @Getter @Setter private String phone;
      @Getter @Setter private int sex;
      @Getter @Setter private String email;
      @Getter @Setter private String birthday;
      @Getter @Setter private String photo;
      @Getter @Setter private int subscribeRecommend;
      @Getter @Setter private int readDataRecommended;
      @Getter @Setter private List<String> tagIds;

      @Override public String toString() {
         return "UserInfoBean{" +
             "userId=" + userId +
             ", userName='" + userName + '\'' +
             ", departId=" + departId +
             ", departName='" + departName + '\'' +
             ", password='" + password + '\'' +
             ", phone='" + phone + '\'' +
             ", sex=" + sex +
             ", email='" + email + '\'' +
             ", birthday='" + birthday + '\'' +
             ", photo='" + photo + '\'' +
             ", subscribeRecommend=" + subscribeRecommend +
             ", readDataRecommended=" + readDataRecommended +
             ", tagIds=" + tagIds +
             '}';
      }

      @Override public int describeContents() {
         return 0;
      }

      /**
       * The int/String pattern is int, String, int, then three Strings, int, three Strings, two
       * ints, and finally the string list. The constructor must follow the same pattern.
       */
      @Override public void writeToParcel(Parcel dest, int flags) {
         dest.writeInt(this.userId);
         dest.writeString(this.userName);
         dest.writeInt(this.departId);
         dest.writeString(this.departName);
         dest.writeString(this.password);
         dest.writeString(this.phone);
         dest.writeInt(this.sex);
         dest.writeString(this.email);
         dest.writeString(this.birthday);
         dest.writeString(this.photo);
         dest.writeInt(this.subscribeRecommend);
         dest.writeInt(this.readDataRecommended);
         dest.writeStringList(this.tagIds);
      }

      public UserInfoBean() {
      }

      /**
       * Mirror of writeToParcel. Each read consumes exactly the type written at that position.
       */
      protected UserInfoBean(Parcel in) {
         this.userId = in.readInt();
         this.userName = in.readString();
         this.departId = in.readInt();
         this.departName = in.readString();
         this.password = in.readString();
         this.phone = in.readString();
         this.sex = in.readInt();
         this.email = in.readString();
         this.birthday = in.readString();
         this.photo = in.readString();
         this.subscribeRecommend = in.readInt();
         this.readDataRecommended = in.readInt();
         // Rebuilds tagIds as a new ArrayList. It is null when writeStringList was given null.
         this.tagIds = in.createStringArrayList();
      }

      /**
       * Used by InstanceInfo's readParcelable for its userInfo field.
       */
      public static final Creator<UserInfoBean> CREATOR = new Creator<UserInfoBean>() {
         @Override public UserInfoBean createFromParcel(Parcel source) {
            return new UserInfoBean(source);
         }

         @Override public UserInfoBean[] newArray(int size) {
            return new UserInfoBean[size];
         }
      };
   }

   /**
    * Organisation account bean. Its parcel carries four ints and three strings, in the order listed
    * in writeToParcel.
    */
   public  static class OrgUserInfoBean implements Parcelable{

      /**
       * Lombok accessors are generated per field. userNum is a String while userNumLimit is an
       * int, so the two are parcelled with different calls.
       */
      @Getter @Setter private int userNumLimit;
      @Getter @Setter private int activateUser;
      @Getter @Setter private String organizationUserName;
      @Getter @Setter private int organizationUserId;
      @Getter @Setter private int organizationId;
      @Getter @Setter private String userNum;
      @Getter @Setter private String instanceId;

      @Override public String toString() {
         return "OrgUserInfoBean{" +
             "userNumLimit=" + userNumLimit +
             ", activateUser=" + activateUser +
             ", organizationUserName='" + organizationUserName + '\'' +
             ", organizationUserId=" + organizationUserId +
             ", organizationId=" + organizationId +
             ", userNum='" + userNum + '\'' +
             '}';
      }

      @Override public int describeContents() {
         return 0;
      }

      @Override public void writeToParcel(Parcel dest, int flags) {
         // The order runs userNumLimit, activateUser, organizationUserName, organizationUserId,
         // organizationId, userNum, instanceId. The constructor reads in the same order.
         dest.writeInt(this.userNumLimit);
         dest.writeInt(this.activateUser);
         dest.writeString(this.organizationUserName);
         dest.writeInt(this.organizationUserId);
         dest.writeInt(this.organizationId);
         dest.writeString(this.userNum);
         dest.writeString(this.instanceId);
      }

      public OrgUserInfoBean() {
      }

      /**
       * Reads the seven values in the order writeToParcel lists. instanceId is last, so adding a
       * field after it changes only the tail of the layout.
       */
      protected OrgUserInfoBean(Parcel in) {
         this.userNumLimit = in.readInt();
         this.activateUser = in.readInt();
         this.organizationUserName = in.readString();
         this.organizationUserId = in.readInt();
         this.organizationId = in.readInt();
         this.userNum = in.readString();
         this.instanceId = in.readString();
      }

      /**
       * Used by InstanceInfo's readParcelable for its orgUserInfo field. newArray returns an array
       * whose slots are all null.
       */
      public static final Creator<OrgUserInfoBean> CREATOR = new Creator<OrgUserInfoBean>() {
         @Override public OrgUserInfoBean createFromParcel(Parcel source) {
            return new OrgUserInfoBean(source);
         }

         @Override public OrgUserInfoBean[] newArray(int size) {
            return new OrgUserInfoBean[size];
         }
      };
   }

}
