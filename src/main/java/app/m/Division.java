/*
 * Enumerates the eight division choices, each tied to an icon resource, and persists the chosen
 * one by its ordinal in app settings. load clamps a stored ordinal to the first or last constant,
 * while tryFromOrdinalOrDefault maps any out-of-range ordinal to the first; e.g. 9 loads as H but
 * converts to A. Reordering or inserting constants changes what saved ordinals mean.
 */
package app.m;

import android.content.Context;

import app.R;

import d.sp.simplesettings.SimpleSettingsProvider.SimpleSettings;

public
enum Division
{
  A(R.drawable.icon__m__division__a__raw),
  B(R.drawable.icon__m__division__b__raw),
  C(R.drawable.icon__m__division__c__raw),
  D(R.drawable.icon__m__division__d__raw),
  E(R.drawable.icon__m__division__e__raw),
  F(R.drawable.icon__m__division__f__raw),
  G(R.drawable.icon__m__division__g__raw),
  H(R.drawable.icon__m__division__h__raw),
  ;

  private static final String ID ;

  static
  {
    ID = "affdaa77-7008ee68-eaf7df31-bac23e03" + ".Division" ;
  }

  //-----------------------------------------------------------------------

  public final int                   resRawIcon ;

  //-----------------------------------------------------------------------

  private static final String KEY_DIVISION ;
  public static
  Division load(final Context context)
  {
    final Division[] allDivision = Division.values() ;
    // Default 0 selects the first constant when nothing else is returned.
    final int ord = SimpleSettings.getInt(context, KEY_DIVISION, 0) ;
    if(ord < 0)
    { return allDivision[0] ; }

    if(ord >= allDivision.length)
    { return allDivision[allDivision.length - 1] ; }

    return allDivision[ord] ;
  }
  public static
  void store(final Context context, final Division division)
  {
    // Null is ignored, leaving the previous choice stored.
    if(division == null)
    { return ; } //ignore

    SimpleSettings.setValue(context, KEY_DIVISION, division.ordinal()) ;
  }
  public static
  Division tryFromOrdinalOrDefault(final int ordinal)
  {
    final Division[] allDivision = Division.values() ;
    if(ordinal < 0 || ordinal >= allDivision.length)
    { return allDivision[0] ; }

    return allDivision[ordinal] ;
  }

  //-----------------------------------------------------------------------

  static
  {
    KEY_DIVISION = ID + ".division" ;
  }

  Division(final int resRawIcon)
  {
    this.resRawIcon = resRawIcon;
  }
}
