// Stand-in for the Unity Ads SDK (com.unity3d.ads): no network, see README.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
