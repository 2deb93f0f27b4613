/*
 * Holds one loan: its id, its direction (DEBO = 0 or ME_DEBEN = 1), texts, counterpart, category
 * code, photo path, returned and reminder flags, and its loan and due dates. Instances sort by
 * loan date, newest first.
 */
package es.meltaro.prestamos.models;

import java.util.Date;

public class Prestamo implements Comparable<Prestamo>{
    public static int DEBO = 0;
    public static int ME_DEBEN = 1;

    public long id;
    public int tipo;
    public String titulo;
    public String descripcion;
    public String deudorOdueño;
    public boolean devuleto;
    public boolean aviso;
    /**
     * Category code as defined in Categoria, for example 1 for LIBRO.
     */
    public int categoria;

    public int getCategoria() {
        return categoria;
    }

    public void setCategoria(int categoria) {
        this.categoria = categoria;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String photoPath;

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDeudorOdueño() {
        return deudorOdueño;
    }

    public void setDeudorOdueño(String deudorOdueño) {
        this.deudorOdueño = deudorOdueño;
    }

    public boolean isDevuleto() {
        return devuleto;
    }

    public void setDevuleto(boolean devuleto) {
        this.devuleto = devuleto;
    }

    public Date getFechaPrestamo() {
        return fechaPrestamo;
    }

    public void setFechaPrestamo(Date fechaPrestamo) {
        this.fechaPrestamo = fechaPrestamo;
    }

    /**
     * Loan date. compareTo reads it on both objects, so it must be set before a list is sorted.
     */
    public Date fechaPrestamo;
    /**
     * Due date, which RebootNotificationPublisher uses as the alarm time when it reschedules
     * reminders.
     */
    public Date fechaDevolucion;

    public boolean isAviso() {
        return aviso;
    }

    public void setAviso(boolean aviso) {
        this.aviso = aviso;
    }

    public Prestamo (){};

    /**
     * With loan dates of 2000 and 1000 ms, Long.compare(1000, 2000) is negative, so the newer loan
     * sorts first. Long.compare avoids the overflow that subtracting two long times could cause.
     */
    @Override
    public int compareTo(Prestamo prest) {
        // Más recientes primero
        return Long.compare(prest.fechaPrestamo.getTime(), this.fechaPrestamo.getTime());
    }


    public Date getFechaDevolucion() {
        return fechaDevolucion;
    }

    public void setFechaDevolucion(Date fechaDevolucion) {
        this.fechaDevolucion = fechaDevolucion;
    }


}
