package com.example.textonlygeminiapp;

public class BuildConfig {

    public static String apiKey = "YOUR_API_KEY";
}
