/*
 * Lazily created, process-wide singleton that holds a list of grouping items and a map from a
 * string key to per-gym item lists. Both collections start empty, and either one can be replaced
 * or mutated directly through its public field.
 */
package com.syrevan.BalanceClub.library;

import java.util.ArrayList;
import java.util.HashMap;

public class Profiles {
    private static Profiles singletonInstance = null;

    public static Profiles getSingletonInstance() {
        if(singletonInstance ==null){
            singletonInstance = new Profiles();
        }
        return singletonInstance;
    }

    public ArrayList<Item> agrupadores = new ArrayList<>();
    public HashMap<String, ArrayList<Item>> profilesPerGym = new HashMap<String, ArrayList<Item>>();

    /**
     * Stores the given map reference as is; later changes made by the caller show through here.
     */
    public void setProfilesPerGym(HashMap<String, ArrayList<Item>> profilesPerGym) {
        this.profilesPerGym = profilesPerGym;
    }

    public static class Item {
        public int id;
        public String descricao;
        public boolean active;
        public int idAgrupador;

        /**
         * active is not set here, so every new item starts with active false.
         */
        public Item(int id, String descricao, int idAgrupador){
            this.id = id;
            this.descricao = descricao;
            this.idAgrupador = idAgrupador;
        }
    }
}
