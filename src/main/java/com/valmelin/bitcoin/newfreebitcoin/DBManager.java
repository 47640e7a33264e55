/*
 * Persists the app's tabs, on/off options and seen message ids in three SQLite tables (ABAS,
 * OPCOES, MENSAGEM), all reached through one DBHelper shared by every instance. Constructing a
 * DBManager first seeds default tabs and options, each only when a lookup by its ID returns null,
 * so later constructions leave existing rows and their ATIVO flags untouched. Tabs and options
 * both travel as ItemAba objects, with options leaving URL and icon unset. Each read opens its own
 * cursor, copies rows into new ItemAba objects and closes the cursor before returning, and each
 * flag change is a single UPDATE keyed by ID.
 */
package com.valmelin.bitcoin.newfreebitcoin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBManager
{
    /**
     * Static, so the first DBManager builds the helper from its Context and every later instance
     * reuses that same helper, whatever Context it is given.
     */
    private static DBHelper dbHelper = null;

    public DBManager(Context ctx)
    {
        if (dbHelper == null)
            dbHelper = new DBHelper(ctx);

        // Seed a default tab only when no row has this ID yet; without the check a second
        // construction would repeat the insert, and since inserirAba uses insertOrThrow, a
        // rejected insert would surface as an exception in this constructor.
        if (getAba("FreeDogecoin") == null)
        {
            ItemAba i = new ItemAba();
            i.setAtivo(true);
            i.setUrl("http://freedoge.co.in/?r=123456");
            i.setID("FreeDogecoin");
            i.setTitulo("FreeDogecoin");
            i.setIcon(R.drawable.icon_freedogecoin);
            inserirAba(i);
        }

        // CONVERSOR
        if (getAba(ctx.getString(R.string.conversor)) == null) {
            ItemAba i = new ItemAba();
            i.setAtivo(true);
            i.setUrl(ctx.getString(R.string.linkconverter));
            // The ID comes from a string resource, so the stored key follows the device language
            // at seeding time; after a language change the lookup above finds no row under the new
            // text and a second tab is seeded.
            i.setID(ctx.getString(R.string.conversor));
            i.setTitulo(ctx.getString(R.string.conversor));
            i.setIcon(R.drawable.icon_converter);
            inserirAba(i);
        }

        if (getAba("Coinbase") == null)
        {
            ItemAba i = new ItemAba();
            i.setAtivo(true);
            i.setUrl("https://www.coinbase.com/join/000000000000000000000000");
            i.setID("Coinbase");
            i.setTitulo("Coinbase");
            i.setIcon(R.drawable.icon_coinbase);
            inserirAba(i);
        }
        if (getAba("Bitsler") == null)
        {
            ItemAba i = new ItemAba();
            i.setAtivo(true);
            i.setUrl("https://www.bitsler.com/?ref=sample_user");
            i.setID("Bitsler");
            i.setTitulo("Bitsler");
            i.setIcon(R.drawable.icon_bitsler);
            inserirAba(i);
        }

        // CREDIT CARD
        if(getAba(ctx.getString(R.string.creditcard)) == null){
            ItemAba i = new ItemAba();
            i.setAtivo(true);
            i.setUrl("http://wallet.advcash.com/referral/00000000-0000-0000-0000-000000000000");
            i.setID(ctx.getString(R.string.creditcard));
            i.setTitulo(ctx.getString(R.string.creditcard));
            i.setIcon(R.drawable.icon_card);
            inserirAba(i);
        }

        //PAY YOUR BILL
        if(getAba(ctx.getString(R.string.payyourbill)) == null){
            ItemAba i = new ItemAba();
            // Seeded inactive, so abasAtivas leaves this tab out until setAba turns it on.
            i.setAtivo(false);
            i.setUrl(ctx.getString(R.string.linkpayyourbill));
            i.setID(ctx.getString(R.string.payyourbill));
            i.setTitulo(ctx.getString(R.string.payyourbill));
            i.setIcon(R.drawable.icon_bill);
            inserirAba(i);
        }

        // Options go into OPCOES with only ID, flag and title, and all three defaults start
        // enabled.
        if (getOpcao(ctx.getString(R.string.light)) == null) {
            ItemAba i = new ItemAba();
            i.setAtivo(true);
            i.setID(ctx.getString(R.string.light));
            i.setTitulo(ctx.getString(R.string.light));
            inserirOpcao(i);
        }
        if (getOpcao(ctx.getString(R.string.sound)) == null) {
            ItemAba i = new ItemAba();
            i.setAtivo(true);
            i.setID(ctx.getString(R.string.sound));
            i.setTitulo(ctx.getString(R.string.sound));
            inserirOpcao(i);
        }
        if (getOpcao(ctx.getString(R.string.vibration)) == null) {
            ItemAba i = new ItemAba();
            i.setAtivo(true);
            i.setID(ctx.getString(R.string.vibration));
            i.setTitulo(ctx.getString(R.string.vibration));
            inserirOpcao(i);
        }
    }

    //  ABAS
    public ItemAba getAba(String s)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // String.valueOf turns a null s into the text "null", so a null argument searches for that
        // literal ID instead of failing; the ? placeholder binds the value as data.
        Cursor c = db.rawQuery("SELECT ID, URL, ATIVO, TITULO, ICON FROM ABAS WHERE ID = ?", new String[]{String.valueOf(s)});

        ItemAba i = null;

        if (c != null)
        {
            // moveToFirst is false on an empty result, leaving i null, which is how the
            // constructor detects a missing tab; if several rows match, only the first is read.
            if ( c.moveToFirst() )
            {
                i = new ItemAba();
                i.setID(c.getString(0));
                i.setUrl(c.getString(1));
                // Only a stored 1 reads as active; 0 or any other integer becomes false.
                i.setAtivo((c.getInt(2) == 1));
                i.setTitulo(c.getString(3));
                i.setIcon(c.getInt(4));
            }
            c.close();
        }

        return i;
    }

    public void setAba(String s, boolean b)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The flag is written into the SQL as a literal 1 or 0 while the ID is bound as an
        // argument; an unknown ID matches no row and nothing changes, with no error.
        db.execSQL("UPDATE ABAS SET ATIVO = " + ((b) ? 1 : 0) + " WHERE ID = ?", new Object[]{String.valueOf(s)});
    }

    public void inserirAba(ItemAba i)
    {
        ContentValues valores = new ContentValues();
        valores.put("ID", i.getID());
        valores.put("URL", i.getUrl());
        // Booleans are stored as 1 or 0, the encoding every reader tests with == 1.
        valores.put("ATIVO", (i.getAtivo()) ? 1 : 0);
        valores.put("TITULO", i.getTitulo());
        valores.put("ICON", i.getIcon());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // insertOrThrow raises SQLException instead of returning -1 when the row is rejected.
        db.insertOrThrow("ABAS", "", valores);
    }

    public ArrayList<ItemAba> abasAtivas(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Returns tabs whose ATIVO is exactly 1, in whatever order SQLite yields since there is no
        // ORDER BY; an empty table gives an empty list, never null.
        Cursor c = db.rawQuery("SELECT ID, URL, ATIVO, TITULO, ICON FROM ABAS WHERE ATIVO = 1", null);

        ArrayList<ItemAba> list = new ArrayList<>();

        if (c != null){
            // The do-while first reads the row moveToFirst already positioned on, then advances
            // until moveToNext reports no more rows.
            if ( c.moveToFirst() ){
                do{
                    ItemAba i = new ItemAba();
                    i.setID(c.getString(0));
                    i.setUrl(c.getString(1));
                    i.setAtivo((c.getInt(2) == 1));
                    i.setTitulo(c.getString(3));
                    i.setIcon(c.getInt(4));
                    list.add(i);
                } while (c.moveToNext());
            }
            c.close();
        }
        return list;

    }

    public ArrayList<ItemAba> todasAbas(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Same row mapping as abasAtivas but without the filter, so inactive tabs are included.
        Cursor c = db.rawQuery("SELECT ID, URL, ATIVO, TITULO, ICON FROM ABAS", null);

        ArrayList<ItemAba> list = new ArrayList<>();

        if (c  != null){
            if ( c.moveToFirst() ){
                do{
                    ItemAba i = new ItemAba();
                    i.setID(c.getString(0));
                    i.setUrl(c.getString(1));
                    i.setAtivo((c.getInt(2) == 1));
                    i.setTitulo(c.getString(3));
                    i.setIcon(c.getInt(4));
                    list.add(i);
                } while (c.moveToNext());
            }
            c.close();
        }
        return list;

    }

    //  OPCOES
    public ItemAba getOpcao(String s)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Mirrors getAba for OPCOES; the returned item has no URL or icon set, and null means no
        // option has this ID.
        Cursor c = db.rawQuery("SELECT ID, ATIVO, TITULO FROM OPCOES WHERE ID = ?", new String[]{String.valueOf(s)});

        ItemAba i = null;

        if (c != null)
        {
            if ( c.moveToFirst() )
            {
                i = new ItemAba();
                i.setID(c.getString(0));
                i.setAtivo((c.getInt(1) == 1));
                i.setTitulo(c.getString(2));
            }
            c.close();
        }

        return i;
    }

    public void setOpcao(String s, boolean b)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Same update pattern as setAba, applied to OPCOES.
        db.execSQL("UPDATE OPCOES SET ATIVO = " + ((b) ? 1 : 0) + " WHERE ID = ?", new Object[]{String.valueOf(s)});
    }

    public void inserirOpcao(ItemAba i)
    {
        ContentValues valores = new ContentValues();
        valores.put("ID", i.getID());
        valores.put("ATIVO", (i.getAtivo()) ? 1 : 0);
        valores.put("TITULO", i.getTitulo());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insertOrThrow("OPCOES", "", valores);
    }

    public ArrayList<ItemAba> todasOpcoes()
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT ID, ATIVO, TITULO FROM OPCOES", null);

        ArrayList<ItemAba> list = new ArrayList<>();

        if (c != null)
        {
            if ( c.moveToFirst() )
            {
                do
                {
                    ItemAba i = new ItemAba();
                    i.setID(c.getString(0));
                    i.setAtivo((c.getInt(1) == 1));
                    i.setTitulo(c.getString(2));
                    list.add(i);
                } while (c.moveToNext());

            }
            c.close();
        }

        return list;
    }


    //    MENSAGENS
    public void inserirMensagem(int id)
    {
        // A message id is recorded with ATIVO fixed at 1; temMensagem only tests that the row
        // exists, so this flag is never read here.
        ContentValues valores = new ContentValues();
        valores.put("ID", id);
        valores.put("ATIVO", 1);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insertOrThrow("MENSAGEM", "", valores);
    }

    public boolean temMensagem(int id)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // The int id is concatenated into the SQL; any matching row gives true, while an empty
        // result or a null cursor gives false.
        Cursor c = db.rawQuery("SELECT ID FROM MENSAGEM WHERE ID = " + id, null);

        if (c != null)
        {
            if ( c.moveToFirst() )
            {
                c.close();
                return true;
            }
            c.close();
        }

        return false;
    }


}
