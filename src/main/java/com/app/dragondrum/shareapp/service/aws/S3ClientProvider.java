package com.app.dragondrum.shareapp.service.aws;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

/**
 * Process-wide lazy holders for the S3 client, its Cognito credentials and the TransferUtility,
 * which sys_aws_s3_service fills on first use.
 */
public final class S3ClientProvider
{
    static TransferUtility transferUtility = null;
    private static AmazonS3Client client;
    
    private static CognitoCachingCredentialsProvider credentialsProvider = null;

    public S3ClientProvider()
    {
    }

    /**
     * Only the first call builds the client; later calls return it whatever context they pass. The
     * application context is kept so the cached provider does not hold an Activity.
     */
    public static AmazonS3Client getClient(Context context)
    {
        if (client == null)
        {
            (new ClientConfiguration()).setSocketTimeout(60000);
            
            Context applicationContext = context.getApplicationContext();
            if(credentialsProvider == null){
                credentialsProvider = new CognitoCachingCredentialsProvider(applicationContext.getApplicationContext(), 
                		"ap-northeast-1:YOUR_IDENTITY_POOL_ID", Regions.AP_NORTHEAST_1);
                String identityId = credentialsProvider.getIdentityId();
                new StringBuilder("succes = ").append(identityId);
            }
                
            client = new AmazonS3Client(credentialsProvider);
        }
        return client;
    }

}
