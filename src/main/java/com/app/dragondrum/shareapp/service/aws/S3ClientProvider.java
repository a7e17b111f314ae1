/*
 * Lazily builds one process-wide AmazonS3Client, authenticated by a Cognito caching credentials
 * provider in the ap-northeast-1 region, with a 60 second socket timeout. When the system property
 * shareapp.s3.endpoint is set, the same call also points the client at that endpoint with
 * path-style addressing. The static transferUtility slot is filled by sys_aws_s3_service, so later
 * jobs reuse one TransferUtility.
 */
package com.app.dragondrum.shareapp.service.aws;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

public final class S3ClientProvider
{
    static TransferUtility transferUtility = null;
    private static AmazonS3Client client;
    
    private static CognitoCachingCredentialsProvider credentialsProvider = null;

    public S3ClientProvider()
    {
    }

    /**
     * Only the first call builds anything; later calls return the cached client and ignore the
     * context passed in.
     */
    public static AmazonS3Client getClient(Context context)
    {
        if (client == null)
        {
            ClientConfiguration configuration = new ClientConfiguration();
            configuration.setSocketTimeout(60000);
            // Setting for stand-ins on this machine (Cognito's endpoint then comes from the SDK's
            // regions override file): plain http, and requests unsigned, since the S3 stand-in
            // reads no aws-chunked (signed streaming) body.
            String endpoint = System.getProperty("shareapp.s3.endpoint");
            if (endpoint != null) {
                configuration.setProtocol(Protocol.HTTP);
                configuration.setSignerOverride("NoOpSignerType");
            }
            
            Context applicationContext = context.getApplicationContext();
            // The credentials provider is created at most once and is shared by the client built
            // below.
            if(credentialsProvider == null){
                credentialsProvider = new CognitoCachingCredentialsProvider(applicationContext.getApplicationContext(), 
                		"ap-northeast-1:YOUR_IDENTITY_POOL_ID", Regions.AP_NORTHEAST_1, configuration);
                String identityId = credentialsProvider.getIdentityId();
                new StringBuilder("succes = ").append(identityId);
            }
                
            client = new AmazonS3Client(credentialsProvider, configuration);
            if (endpoint != null) {
                client.setEndpoint(endpoint);
                // Path-style access puts the bucket name in the URL path instead of the host name,
                // so requests and getResourceUrl results go to the single configured host.
                client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            }
        }
        return client;
    }

}
