/*
 * Defines loan categories as integer codes and maps each code from 0 to 8 to a drawable icon,
 * either when a Categoria is built or through the static lookup. Categoria objects sort by their
 * code, in ascending order.
 */
package es.meltaro.prestamos.models;

import es.meltaro.prestamos.R;

public class Categoria implements Comparable<Categoria>{
    public static int PELI=0;
    public static int LIBRO=1;
    public static int DEPORTE=2;
    public static int HERRAMIENTA=3;
    public static int MUSICA=4;
    public static int ROPA=5;
    public static int DINERO=6;
    /**
     * Codes are not in declaration order: videojuegos is 7 and OTRA is 8, which matches the switch
     * cases below.
     */
    public static int OTRA=8;
    public static int videojuegos=7;


    /**
     * Todas:
     * Se utiliza solo en los filtros como indicativo de que no debe filtrar por ninguna categoria
     */
    public static int TODAS = -1;

    public int categoria;
    public int icon;
    public String title;

    public Categoria(){};


    /**
     * Sets icon with the same mapping as getIconGivenCategoria. A code outside 0 to 8, such as
     * TODAS, matches no case and leaves icon at its default of 0.
     */
    public Categoria(String title, int cat){
        switch (cat){
            case 0:
                icon = R.drawable.video;
                break;
            case 1:
                icon = R.drawable.bookshelf;
                break;
            case 2:
                icon = R.drawable.running;
                break;
            case 3:
                icon = R.drawable.tools;
                break;
            case 4:
                icon = R.drawable.microphone;
                break;
            case 5:
                icon = R.drawable.fashion;
                break;
            case 6:
                icon = R.drawable.money;
                break;
            case 7:
                icon = R.drawable.gamecontroller;
                break;
            case 8:
                icon = R.drawable.chat;
                break;
        }
        this.title   = title;
        this.categoria = cat;

    }

    public int getCategoria() {
        return categoria;
    }

    public void setCategoria(int categoria) {
        this.categoria = categoria;
    }



    /**
     * Returns 0 when cat matches no case, for example TODAS (-1) or 9.
     */
    public static int getIconGivenCategoria (int cat){
        int icon = 0;
        switch (cat){
            case 0:
                icon = R.drawable.video;
                break;
            case 1:
                icon = R.drawable.bookshelf;
                break;
            case 2:
                icon = R.drawable.running;
                break;
            case 3:
                icon = R.drawable.tools;
                break;
            case 4:
                icon = R.drawable.microphone;
                break;
            case 5:
                icon = R.drawable.fashion;
                break;
            case 6:
                icon = R.drawable.money;
                break;
            case 7:
                icon = R.drawable.gamecontroller;
                break;
            case 8:
                icon = R.drawable.chat;
                break;
        }
        return icon;
    }




    /**
     * Sorts ascending by code. Subtraction cannot overflow for codes from -1 to 8: for example, 2
     * against 7 gives -5, so DEPORTE sorts before videojuegos.
     */
    @Override
    public int compareTo(Categoria another) {
        return this.categoria - another.categoria;
    }
}
