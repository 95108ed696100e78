/*
 * LiveData that reports whether the device has a network connection as true, false, or null when
 * no active network is known. While it is observed, it posts the current state from
 * ConnectivityManager and then registers a network callback. That callback posts true once a
 * network has validated internet and false when a network is lost. It is unregistered when the
 * last observer leaves. The receiver field re-posts the current state on any broadcast it gets.
 */
package com.drataro.upnpcontroller.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.lifecycle.LiveData;

public class NetworkLiveData extends LiveData 
{
    public final Context 					context;
    public final ConnectivityManager 		connectivityManager;
    public NetworkRequest.Builder 			requestBuilder;
    public ConnectivityManager.NetworkCallback	activeCallback = null;

    public NetworkLiveData(Context context)
    {
        this.context = context;
        
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        requestBuilder = new NetworkRequest.Builder();
        // Transport types in a NetworkRequest are combined as OR, so this request matches either
        // cellular or Wi-Fi networks.
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public final ConnectivityManager.NetworkCallback createNetworkCallback()
    {
        // Each call replaces activeCallback, so onInactive can only unregister the most recently
        // created callback.
        activeCallback = new ConnectivityManager.NetworkCallback()
        {
            @Override
            public void onCapabilitiesChanged(Network n, NetworkCapabilities nc)
            {
                // Both INTERNET and VALIDATED must be present; a capability change without
                // validation posts nothing and the value stays as it was.
                if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
                    postConnected(NetworkLiveData.this, true);
            }

            @Override
            public void onLost(Network network)
            {
                postDisconnected(NetworkLiveData.this, false);
            }
        };

        return activeCallback;
    }
    
    public final void registerCallback()
    {
        connectivityManager.registerNetworkCallback(requestBuilder.build(), createNetworkCallback());
    }

    public final void postCurrentState()
    {
        // This stays null when getActiveNetworkInfo returns null, so observers see null rather
        // than false when no network is active.
        Boolean currentValue = null;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null)
            currentValue = activeNetwork.isConnected();

        // postValue works from any thread; several values posted before the main thread runs
        // collapse to the last one.
        postValue(currentValue);
    }


    @Override
    public void onActive()
    {
        super.onActive();

        postCurrentState();

        // On API 24 and above only the system default network is followed; older versions use the
        // request built in the constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            connectivityManager.registerDefaultNetworkCallback(createNetworkCallback());
        else
            registerCallback();
    }

    @Override
    public void onInactive()
    {
        super.onInactive();
        // This matches the callback created in the preceding onActive.
        connectivityManager.unregisterNetworkCallback(activeCallback);
    }

    public static void postConnected(NetworkLiveData networkLiveData, Object data)
    {
        networkLiveData.postValue(data);
    }

    public static void postDisconnected(NetworkLiveData networkLiveData, Object data)
    {
        networkLiveData.postValue(data);
    }

    public static void refresh(NetworkLiveData networkLiveData)
    {
        networkLiveData.postCurrentState();
    }
    
    public final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            refresh(NetworkLiveData.this);
        }
    };
}
