/*
 * Shows the club's course names in a list. Tapping one sends a check-in for the member with the
 * chosen course's id and reports the outcome in a status line.
 */
package com.tordeno.android.golfer.round;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordeno.android.golfer.MemberService;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.entities.GolferCheckIn;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.ApiResponse;
import com.tordeno.android.util.Common;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Starts a round: the member's round profile. Lists the club's configured courses (getCoursesArray, rows
 * "name|id|..."); picking one checks the member in on that course (MemberService.checkInGolfer).
 */
public class RoundProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Round");
        setContentView(R.layout.activity_round_profile);

        String[] courses = ApplicationPS.getInstance().getCoursesArray();
        String[] names = new String[courses.length];
        // Each entry is pipe-separated, with the name in field 0 and the id in field 1; for
        // example, "North|12|..." shows North and checks in with code 12. split takes a regex, so
        // the pipe is escaped; unescaped, it would match the empty string and split at every
        // character.
        for (int i = 0; i < courses.length; i++)
            names[i] = courses[i].split("\\|")[0];

        ListView list = findViewById(R.id.round_profile_courses);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // names and courses share indexes, so the tapped position takes the id from the same entry
        // as the name shown.
        list.setOnItemClickListener((parent, view, position, id) -> checkIn(names[position], courses[position].split("\\|")[1]));
    }

    private void checkIn(String courseName, String courseId) {
        TextView status = findViewById(R.id.round_profile_status);
        status.setText("Checking in...");
        GolferCheckIn checkIn = new GolferCheckIn();
        checkIn.code = courseId;
        Common.getRetrofit(this).create(MemberService.class).checkInGolfer(Common.getMemberID(this), checkIn).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Any non-success HTTP status counts as a failure; the body is not inspected.
                status.setText(response.isSuccessful() ? "Checked in at " + courseName : "The check-in failed.");
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Network errors and replies that cannot be processed end here.
                status.setText("The check-in failed.");
            }
        });
    }
}
