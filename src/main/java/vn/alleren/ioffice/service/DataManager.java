/*
 * Holds the app's shared in-memory state: the session token, the current user and their auth info,
 * root agencies with the units and user groups loaded under them, a cache of known users, and the
 * selected agency, message and day. Every field is public and is read and written directly. The
 * constructor gives each object and collection a starting value instead of null and sets the
 * chosen day to today. The update methods only add, so loading the same root twice duplicates
 * entries in listDonVi and listNhomNguoi, while updateListUser skips users already cached by id.
 */
package vn.alleren.ioffice.service;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

import vn.alleren.ioffice.model.Agency;
import vn.alleren.ioffice.model.DieuHanh;
import vn.alleren.ioffice.model.DieuHanh_LoaiThongTin;
import vn.alleren.ioffice.model.MyDay;
import vn.alleren.ioffice.model.MyItem;
import vn.alleren.ioffice.model.User;
import vn.alleren.ioffice.model.UserAuth;

public class DataManager {
        public String token = "";
        public List<Agency> listRootAgency;
        public User curUser;
        public UserAuth curUserAuth;
        public List<User> listUser;

        public Agency curSelectedAgency;

        public List<Agency> listDonVi;
        public List<Agency> listNhomNguoi;

        public List<MyItem> listLanhDao;
        public List<DieuHanh_LoaiThongTin> listTTDieuHanh = new ArrayList<>();

        public DieuHanh selected_dieu_hanh;

        //lich cong tac hien tai
        public MyDay dayChoose; // ngay dang chon
    public String action_back;
    public JSONArray arr_data_back ;
        public DataManager(){
            listRootAgency = new ArrayList<>();
            curUser = new User();
            curUserAuth = new UserAuth();
            listUser = new ArrayList<>();
            curSelectedAgency = new Agency();
            listDonVi = new ArrayList<>();
            listNhomNguoi = new ArrayList<>();
            listLanhDao = new ArrayList<>();
        selected_dieu_hanh = new DieuHanh();
        action_back = "";
        arr_data_back = new JSONArray();

            // Splits today into the fields MyDay takes; Calendar.MONTH counts from zero and
            // DAY_OF_WEEK from 1 for Sunday, so on a Sunday, 15 March, this gives m = 2, d = 15,
            // oW = 1.
            Calendar today = Calendar.getInstance();
            int y = today.get(Calendar.YEAR);
            int m = today.get(Calendar.MONTH);
            int d = today.get(Calendar.DAY_OF_MONTH);
            int w = today.get(Calendar.WEEK_OF_YEAR);
            int oW = today.get(Calendar.DAY_OF_WEEK);

            dayChoose = new MyDay(y, m, d, w, oW);
        }

    public List<String> listHistorySearch = new ArrayList<>();


        /**
         * Attaches the unit list to the first root whose id equals rootId, then appends every unit
         * to listDonVi even when no root matched.
         */
        public void updateAgencyByRoot(List<Agency> arrNhomDV, String rootId){
            for(int i = 0; i < listRootAgency.size(); i++){
                if(listRootAgency.get(i).getId().equals(rootId)){
                    listRootAgency.get(i).arrNhomDV = arrNhomDV;
                    break;
                }
            }

            for(int i = 0; i < arrNhomDV.size(); i++){
                listDonVi.add(arrNhomDV.get(i));
            }
        }

        /**
         * Same pattern as updateAgencyByRoot, for user groups and listNhomNguoi.
         */
        public void updateNhmNguoiDungByRoot(List<Agency> arrNhomNguoiDung, String rootId){
            for(int i = 0; i < listRootAgency.size(); i++){
                if(listRootAgency.get(i).getId().equals(rootId)){
                    listRootAgency.get(i).arrNhomNguoiDung = arrNhomNguoiDung;
                    break;
                }
            }

            for(int i = 0; i < arrNhomNguoiDung.size(); i++){
                listNhomNguoi.add(arrNhomNguoiDung.get(i));
            }
        }

        /**
         * Adds each incoming user whose id is not cached yet, scanning the whole cache for every
         * user; duplicates inside listUsers are dropped too, because the earlier copy has already
         * been added when the later one is checked.
         */
        public void updateListUser(List<User> listUsers){
            for(User u: listUsers){
                boolean isExist = false;
                for(int i = 0; i < listUser.size(); i++){
                    if(u.getId().equals(listUser.get(i).getId())){
                        isExist = true;
                        break;
                    }
                }

                if(isExist == false){
                    listUser.add(u);
                }
            }
        }

    /**
     * Returns the avatar id of the first cached user with this id and a non-null avatar id, or an
     * empty string when there is none.
     */
    public String findAvatarId(String id){
        for(User u: listUser){
            if(u.getId().equals(id)){
                if(u.getAvatarId() != null){
                    return u.getAvatarId();
                }
            }
        }

        return "";
    }
    }
