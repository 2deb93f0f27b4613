/*
 * Keeps every loan in one static map keyed by loan id, loaded from and written back to private
 * SharedPreferences as a single Gson JSON string. cargarPrestamos must run before any other
 * method, because the map is null until then. Each mutating method changes the map and then
 * rewrites the whole stored JSON. The query methods filter the map's values by direction, returned
 * flag and category into new lists in HashMap order, which ordenarPrestamosFecha can then sort
 * newest first.
 */
package es.meltaro.prestamos.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PrestamosArray {

    /**
     * Shared by every caller in the process; each key equals that loan's getId().
     */
    public static HashMap<Long, Prestamo> prestamos ;

    /**
     * Adds the loan, or replaces the one with the same id, then persists the whole map.
     */
    public static void savePrestamo(Prestamo newPrestamo, Activity actividad){
        prestamos.put(newPrestamo.getId(), newPrestamo);
        persistirPrestamos(actividad);
    }

    public static void deletePrestamoPorID(Long id, Activity actividad){
        prestamos.remove(id);
        persistirPrestamos(actividad);
    }

    /**
     * Marks the stored loan with the same id, not necessarily the object passed in. If the id is
     * absent from the map, get returns null and this throws NullPointerException.
     */
    public static void terminarPrestamo(Prestamo cierroPrestamo, Activity actividad) {
        prestamos.get(cierroPrestamo.getId()).setDevuleto(true);
        persistirPrestamos(actividad);
    }


    /**
     * Replaces the cache with what is stored and drops any unsaved in-memory changes. If nothing
     * is stored yet, it starts from an empty map.
     */
    public static void cargarPrestamos (Activity actividad){
        SharedPreferences prefs = actividad.getSharedPreferences("PRESTAMOS", Context.MODE_PRIVATE);
        String prestamosJSON = prefs.getString("PRESTAMOS", null);
        Log.d("CARGA:", prefs.getString("LAUNCH_AT_BOOT", "NO! :'("));

        // The TypeToken keeps the generic type, so Gson rebuilds Long keys and Prestamo values
        // rather than generic objects.
        Type collectionType = new TypeToken<HashMap<Long, Prestamo>>() {
        }.getType();

        if (prestamosJSON == null) {
            prestamos = new HashMap<>();
        } else {
            prestamos = new Gson().fromJson(prestamosJSON, collectionType);
            Log.d("Carga de datos", "cargados: " + prestamos.size() + " prestamos");
        }

    }

    /**
     * Performs the same load as the Activity overload, for callers such as a BroadcastReceiver
     * that have only a Context.
     */
    public static void cargarPrestamos (Context actividad){
        SharedPreferences prefs = actividad.getSharedPreferences("PRESTAMOS", Context.MODE_PRIVATE);
        String prestamosJSON = prefs.getString("PRESTAMOS", null);
        Log.d("CARGA:", prefs.getString("LAUNCH_AT_BOOT", "NO! :'("));

        Type collectionType = new TypeToken<HashMap<Long, Prestamo>>() {
        }.getType();

        if (prestamosJSON == null) {
            prestamos = new HashMap<>();
        } else {
            prestamos = new Gson().fromJson(prestamosJSON, collectionType);
            Log.d("Carga de datos", "cargados: " + prestamos.size() + " prestamos");
        }

    }


    public static void persistirPrestamos (Activity actividad){
        SharedPreferences prefs = actividad.getSharedPreferences("PRESTAMOS", Context.MODE_PRIVATE);
        Log.d("PRESTAMOS", new Gson().toJson(prestamos));
        SharedPreferences.Editor editor = prefs.edit();
        // The key matches the one cargarPrestamos reads. commit writes synchronously, so the JSON
        // is stored by the time this returns.
        editor.putString("PRESTAMOS",new Gson().toJson(prestamos));
        editor.commit();
    }

    /**
     * Returns loans of type ME_DEBEN not yet returned. The Old variants below keep returned loans
     * instead, and the MeHanDado variants use DEBO.
     */
    public static ArrayList<Prestamo> getPrestamosDados(){
        ArrayList<Prestamo> prestamosArray = new ArrayList<>();
        for (Prestamo prestamo : prestamos.values()) {
            if (prestamo.getTipo() == Prestamo.ME_DEBEN ){
                if ( !prestamo.isDevuleto()){
                    prestamosArray.add(prestamo);
                }
            }
        }
        return prestamosArray;
    }


    public static ArrayList<Prestamo> getPrestamosMeHanDado(){
        ArrayList<Prestamo> prestamosArray = new ArrayList<>();
        for (Prestamo prestamo : prestamos.values()) {
            if (prestamo.getTipo() == Prestamo.DEBO ){
                if ( !prestamo.isDevuleto()){
                    prestamosArray.add(prestamo);
                }
            }
        }
        return prestamosArray;
    }


    public static ArrayList<Prestamo> getPrestamosDadosOld(){
        ArrayList<Prestamo> prestamosArray = new ArrayList<>();
        for (Prestamo prestamo : prestamos.values()) {
            if (prestamo.getTipo() == Prestamo.ME_DEBEN ){
                if ( prestamo.isDevuleto()){
                    prestamosArray.add(prestamo);
                }
            }
        }
        return prestamosArray;
    }


    public static ArrayList<Prestamo> getPrestamosMeHanDadoOld(){
        ArrayList<Prestamo> prestamosArray = new ArrayList<>();
        for (Prestamo prestamo : prestamos.values()) {
            if (prestamo.getTipo() == Prestamo.DEBO ){
                if ( prestamo.isDevuleto()){
                    prestamosArray.add(prestamo);
                }
            }
        }
        return prestamosArray;
    }


    /**
     * Matches on category only, across both types and regardless of the returned flag.
     */
    public static ArrayList<Prestamo> getPrestamosPorCategoria(int categoria){
        ArrayList<Prestamo> prestamosArray = new ArrayList<>();
        for (Prestamo prestamo : prestamos.values()) {
            if (prestamo.getCategoria() == categoria){
                prestamosArray.add(prestamo);
            }
        }
        return prestamosArray;
    }


    /**
     * Sorts the given list in place with Prestamo.compareTo and returns that same list. Any loan
     * with a null loan date makes the sort throw.
     */
    public static ArrayList<Prestamo> ordenarPrestamosFecha(ArrayList<Prestamo> array){
        Collections.sort(array);
        return array;
    }


    /**
     * With TODAS (-1) this is the same as getPrestamosMeHanDado. Otherwise it applies the same
     * DEBO and not-returned checks plus an exact category match.
     */
    public static ArrayList<Prestamo> getPrestamosMeHanDadoFiltrados(int categoria) {
        ArrayList<Prestamo> prestamosArray ;
        if (categoria==Categoria.TODAS){
            prestamosArray = getPrestamosMeHanDado();
        }else {
         prestamosArray = new ArrayList<>();
        for (Prestamo prestamo : prestamos.values()) {
            if (prestamo.getTipo() == Prestamo.DEBO ){
                if ( !prestamo.isDevuleto()){
                        if (prestamo.getCategoria() == categoria){
                            prestamosArray.add(prestamo);
                        }
                }
            }
        }
        }
        return prestamosArray;
    }


    /**
     * Same as the method above, but for ME_DEBEN loans.
     */
    public static ArrayList<Prestamo> getPrestamosDadosFiltrados(int categoria) {
        ArrayList<Prestamo> prestamosArray ;
        if (categoria==Categoria.TODAS){
            prestamosArray = getPrestamosDados();
        }else {
         prestamosArray = new ArrayList<>();
        for (Prestamo prestamo : prestamos.values()) {
            if (prestamo.getTipo() == Prestamo.ME_DEBEN ){
                if ( !prestamo.isDevuleto()){
                    if (prestamo.getCategoria() == categoria){
                        prestamosArray.add(prestamo);
                    }
                }
            }
        }
        }
        return prestamosArray;
    }

}
