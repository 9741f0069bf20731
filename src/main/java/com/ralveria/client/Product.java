/*
 * One product from product_list, with its fen price formatted for display.
 */
package com.ralveria.client;

public class Product {
    public int    pid;
    public String name;
    public String img;
    /** Price in fen. */
    public int    price;

    public String getRealPrice() {
        // Splits fen into yuan and two-digit fen: 1999 shows as ¥19.99, and 5 as ¥0.05.
        return String.format("¥%d.%02d", price / 100, price % 100);
    }
}
