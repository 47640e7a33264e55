/*
 * A plain holder passed between DBManager and the screens. One class serves both the ABAS and
 * OPCOES rows, so the fields an option row lacks keep their Java defaults, null for url and 0 for
 * icon, unless they are set.
 */
package com.valmelin.bitcoin.newfreebitcoin;

/**
 * One tab (ID, URL, title, on/off, icon drawable) or one option (ID, on/off, title).
 */
public class ItemAba {
    private String ID;
    private String url;
    private String titulo;
    /**
     * Mirrors the ATIVO integer column as a boolean.
     */
    private boolean ativo;
    /**
     * A drawable resource id, not an image.
     */
    private int icon;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
