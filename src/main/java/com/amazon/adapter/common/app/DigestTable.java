/*
 * Holds ninety-five fixed lowercase hex strings as public constants named digest01 through
 * digest95. Other code reads them directly by field name. The class keeps no other state and
 * defines no methods, so nothing needs to be set up or called in any order before a field is read.
 */
package com.amazon.adapter.common.app;

// Table of hex-encoded digest values.
public class DigestTable {
    /**
     * Each field is a compile-time constant because it is static, final and initialized from a
     * string literal. javac therefore copies the value into every class that references it, so a
     * changed value here only takes effect in those classes after they are recompiled as well.
     */
    public static final String digest01 = "6ffd20098b1e4e965fa0b5cdf12d45c0";
    /**
     * Being final, none of these fields can be reassigned at run time. Being static, they are read
     * through the class name without an instance, although the implicit public constructor still
     * allows one to be created.
     */
    public static final String digest02 = "94785f67edf78b623120c24b26640364";
    /**
     * String literals are interned, so every reader of the same field receives the same String
     * instance. equals is still the comparison that matches any String holding equal text,
     * including one built at run time from computed bytes.
     */
    public static final String digest03 = "da50b96ff29534d8796663fe0c497943"; 
    public static final String digest04 = "81de82bac087714c1efedf84cdc2b87b";
    /**
     * All values use only the digits 0-9 and the letters a-f in lowercase. A case-sensitive equals
     * therefore matches only lowercase input: for example, "DA50..." compared with digest03 is
     * false unless it is lowercased first or equalsIgnoreCase is used.
     */
    public static final String digest05 = "635ab2098e8457ab7e65cbdbc8cc373"; 
    public static final String digest06 = "ff40c3883c72ec5fa16d2bf7a12ecccd";
    public static final String digest07 = "42f2a91b5bc73136eb021634849718d1"; 
    public static final String digest08 = "537ec1303642969c0dd4be11df17e92";
    public static final String digest09 = "b343cded25e55c106a5d14e6f614a73"; 
    public static final String digest10 = "c0f870a5c70a881386635695e866a646";
    public static final String digest11 = "1c4abbf56b75a08510b5d4d367fbd83"; 
    public static final String digest12 = "e862facbf4d33918677bf9b161b78e38";
    public static final String digest13 = "8e33ed1aa84eb024a6aaf6412cff8efa"; 
    public static final String digest14 = "17ca64032b56b9c45289f5a1a263579d";
    public static final String digest15 = "c23c8c4f0d8fe56b3e75a9c7d8b38613"; 
    public static final String digest16 = "465a48f31a564438058d9094e7f6b90a";
    public static final String digest17 = "33b787888cee2a1b1bad8a004cd8a14a"; 
    public static final String digest18 = "4219e8d4a340ddfe192b20f8544e1788";
    public static final String digest19 = "bd923f37d8c4181a04e681d3c988f9e1"; 
    public static final String digest20 = "8100ee168ff98c6d7702829781c95bdc";
    public static final String digest21 = "8b62ec493a9001c458293728602f3be1"; 
    public static final String digest22 = "6cc428750e45a876201c67d9e584d27";
    public static final String digest23 = "df5cadfe7b633ca3f9f2e5edf07dc925"; 
    public static final String digest24 = "1401b019ab9052e514c97f08359bb8d";
    public static final String digest25 = "b31b720f939d8657d1503c3c704dd8e9"; 
    public static final String digest26 = "9ecb66cfd3653b3bebca6e4891be77b5";
    public static final String digest27 = "a8c85cbcd3252b5e7707da0af7860208"; 
    public static final String digest28 = "7da1f4f6e930f335f632c2c033413dc6";
    public static final String digest29 = "8ec02c8498b289b0307229b90b3ca998"; 
    public static final String digest30 = "6c37f451f86e130250d2baf56159dce1";
    public static final String digest31 = "cfe2358e79e146f85cd6bbf0ee7ff120"; 
    public static final String digest32 = "2747c847ffcbd8b64bdcb1f7bea03995";
    public static final String digest33 = "47cc46667ace1cb76e7d4ae1f9a04061"; 
    public static final String digest34 = "99644eb1e5d93d2daf1c48a31a85dc18";
    public static final String digest35 = "a7b2706b4b2de15e964ffa1a4d2a26df"; 
    public static final String digest36 = "e31699d9b7a05e4c7df23c492c100858";
    public static final String digest37 = "ffbbcf3c673a45219d50a05584afe357";
    public static final String digest38 = "7bfd23f3872ff017c4ebecdb0ae305e";
    public static final String digest39 = "64a8b99026003d26f3939bb5eb88591d";
    public static final String digest40 = "8ce0aa2e120ad9407b776a0673309009";
    public static final String digest41 = "6e07c2800615ebafb93f6939d990dda6";
    public static final String digest42 = "7d5f1e683d87dc08a9b147cc77edeab8";
    public static final String digest43 = "beae9374b026226e000046845326c4d7";
    public static final String digest44 = "3c84fba829dbf6e7ecd80f9981c92034";
    /**
     * The whitespace after the semicolon on this and several other lines lies outside the literal,
     * so it has no effect on any value. Only the characters between the quotes form the constant.
     */
    public static final String digest45 = "67ebca2500d014f8d17b9f049ca9326b";
    public static final String digest46 = "694686ff3d7bc584310eede6e6ba88bf";
    public static final String digest47 = "ae600e323d506b87e1d01f45158eb8bd";
    public static final String digest48 = "32505008eccb9d53f377be3f11445ae8";
    public static final String digest49 = "b9a0bd884962d6764db5ca9b83933831";
    public static final String digest50 = "a90c10d90f4cab373f8fb7c97496f97d";    
    public static final String digest51 = "8722bc736a4a59748afcea8a7d472c39";   
    public static final String digest52 = "f3518c579cba468c48230e48b22eab87"; 
    public static final String digest53 = "dda591ab2aba5c1a072df3e371751310";
    public static final String digest54 = "908e4d6e6df2ee1843e837c0e0a8fdc";
    public static final String digest55 = "edaa447d0210e0ba889ef1ad056aef1a";
    public static final String digest56 = "a35d034c59573708c16119eb3341e109";
    /**
     * The numeric suffix is part of each name only. Nothing in the class ties the fields together
     * by index, so a new constant such as digest96 can be added without changing any existing
     * field.
     */
    public static final String digest57 = "676a1cc6e16267837802fe633a6d94f3";    
    public static final String digest58 = "117e5a5c8c8501b9dcc699312ab43a74"; 
    public static final String digest59 = "3eb64b31db89fac56e53209d72d0d6ff"; 
    public static final String digest60 = "ef8d243763af206c740c9f736292d6be";
    public static final String digest61 = "bf4939838a4ae7a78a304966e64f76af";
    public static final String digest62 = "f29021236d61d0fb0b783a88ac9c1354";
    public static final String digest63 = "4846dc04ce8cb7618321892af3417a58";
    public static final String digest64 = "a1d293f59aa4c34417890bc1cdc58417";
    public static final String digest65 = "77222037ac3149d374d3bf08e4040efa";
    public static final String digest66 = "24c26f3dde1ee164c4d145be7b8dacd4";
    public static final String digest67 = "85b9486c76d1199c42bea546830eb26f";
    public static final String digest68 = "1e13fc610c1c06b23e9876de2cf2e432";
    public static final String digest69 = "f1bd0879e4a431661771a57cca928c66";
    public static final String digest70 = "bd12aaaa57a77c6c42a1d884b474faa8";
    public static final String digest71 = "da72110f63d3fac453f337d98bb4e12d";    
    public static final String digest72 = "7d56ed4ca1f8f26e568138afed66346e"; 
    public static final String digest73 = "a2e95f35f6e766989929a03560e65545";  
    public static final String digest74 = "f4de12cfedd2b900fdeb2299117621c5"; 
    public static final String digest75 = "6adb5066ab3a5cfae164777a0731e63";
    public static final String digest76 = "e8ed8d697c11dbe128aed40f7a7bf7ef";
    public static final String digest77 = "7acdad1e4bf31a0f144b5fb3bce4c910";
    public static final String digest78 = "db0e9588c0d46e16e0aea5c50287a54f";
    public static final String digest79 = "f95e1a68c7d43fcc138f2f8a39771293";
    public static final String digest80 = "814b702ecf8da3e001ee5baa1b25e29e";
    public static final String digest81 = "5ccbfa6c059417e91db52c72e968e22d";    
    public static final String digest82 = "3569c56e8028d883200aa3708372efd9"; 
    public static final String digest83 = "60c281e32d0410762d305ba630454c6e";  
    public static final String digest84 = "92019fcda25367fa119ce1d5310d0010"; 
    public static final String digest85 = "1f39268e6ddb0d6299404cd1ba65e467";
    public static final String digest86 = "fafde9533a788b28de877a2d05450d66";
    public static final String digest87 = "31491818b51b6312ffe19faa7fdf8585";
    public static final String digest88 = "fe6747e5e8f9f0363c6209c5f99aae56";
    public static final String digest89 = "45050dff5445c835a3c3f62d298f6c95";
    public static final String digest90 = "2ad3d6e3a4b98e7d65d16fc136c349c9";    
    public static final String digest91 = "d0a6188f285af2d97c4cd7cf1ef79f98"; 
    public static final String digest92 = "580a3e1e63da89e0df78ed8278e7fcbd";  
    public static final String digest93 = "f3ecfccd2e848952d351815201065d10"; 
    public static final String digest94 = "7f9311ce9df6a5256a156c273745ed26";
    /**
     * digest95 is the last constant. The fields are not gathered into an array, list or map, so
     * code that needs to visit all of them has to name each one or enumerate the declared fields
     * through reflection.
     */
    public static final String digest95 = "9120145381ba8b2d6ab697f99521583c";    
}
