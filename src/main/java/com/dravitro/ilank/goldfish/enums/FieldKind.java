/*
 * Lists input fields, from personal details to card data, and gives each one a label and a
 * validation message. The text is Hebrew when SharedPreferencesManager.isHebrew() is true and
 * English otherwise. The language is checked on every call, so nothing is cached and a language
 * switch shows on the next call.
 */
package com.dravitro.ilank.goldfish.enums;

import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;

public enum FieldKind {
    first_name,
    last_name,
    birth,
    email,
    idd,
    club,
    username,
    password,
    aguda,
    card,
    tokef,
    cvv;

    /**
     * Every constant has a case here, so each one returns a label. The trailing null is reached
     * only by a constant added without a case.
     */
    public String description (){
        switch (this){
            case first_name: {
                return SharedPreferencesManager.isHebrew() ? "שם פרטי" : "first name";
            }
            case last_name: {
                return SharedPreferencesManager.isHebrew() ? "שם משפחה" : "last name";
            }
            case birth: {
                return SharedPreferencesManager.isHebrew() ? "שנת לידה" : "year of birth";
            }
            case email: {
                return SharedPreferencesManager.isHebrew() ? "אימייל" : "email";
            }
            case idd: {
                return SharedPreferencesManager.isHebrew() ? "ת.ז" : "id";
            }
            case club: {
                return SharedPreferencesManager.isHebrew() ? "אגודה/מועדון" : "sport club";
            }
            case username: {
                return SharedPreferencesManager.isHebrew() ? "שם משתמש" : "Username";
            }
            case password: {
                return SharedPreferencesManager.isHebrew() ? "סיסמא" : "password";
            }
            case aguda: {
                // aguda's English label names an ITA sport club, separate from the plain club
                // field.
                return SharedPreferencesManager.isHebrew() ? "אגודה רשומה באיגוד הטריאתלון" : "ITA sport club";
            }
            case cvv: {
                return SharedPreferencesManager.isHebrew() ? "3 ספרות בגב הכרטיס" : "cvv";
            }
            case card: {
                return SharedPreferencesManager.isHebrew() ? "מספר כרטיס" : "card number";
            }
            case tokef: {
                // The tokef label carries a trailing asterisk in both languages, unlike the
                // others.
                return SharedPreferencesManager.isHebrew() ? "תוקף *" : "card date *";
            }
        }
        return null;
    }

    /**
     * Covers the eight fields from first_name to password. aguda, card, tokef and cvv fall through
     * to the empty string, so they have no message text.
     */
    public String errorMessage(){
        switch (this){
            // The English texts give minimum lengths: 2 characters for each name, 3 for username
            // and 8 for password. Any validation check must match these numbers.
            case first_name: {
                return SharedPreferencesManager.isHebrew() ? "שם פרטי חייב להיות לפחות 2 תווים ורק אותיות ומספרים" : "first name must be at least 2 letters and Analphabetic";
            }
            case last_name: {
                return SharedPreferencesManager.isHebrew() ? "שם משפחה חייב להיות לפחות 2 תווים ורק אותיות ומספרים" : "last name must be at least 2 letters and Analphabetic";
            }
            case birth: {
                return SharedPreferencesManager.isHebrew() ? "שנת לידה לא חוקית" : "invalid year of birth";
            }
            case email: {
                return SharedPreferencesManager.isHebrew() ? "אימייל לא חוקי" : "invalid email";
            }
            case idd: {
                return SharedPreferencesManager.isHebrew() ? "ת.ז לא תקנית" : "invalid id";
            }
            case club: {
                return SharedPreferencesManager.isHebrew() ? "אגודה מועדון לא יכול להכיל תווים מיוחדים" : "sport club cant contain speical caracters";
            }
            case username: {
                return SharedPreferencesManager.isHebrew() ? "שם משתמש חייב להיות לפחות 3 תווים ורק אותיות באנגלית ומספרים" : "Username must be at least 3 letters and only english letters and numbers";
            }
            case password: {
                return SharedPreferencesManager.isHebrew() ? "סיסמא חייבת להיות לפחות 8 תווים ורק אותיות באנגלית ומספרים" : "Password must be at least 8 letters and only english letters and numbers";
            }
        }
        return "";
    }
}
